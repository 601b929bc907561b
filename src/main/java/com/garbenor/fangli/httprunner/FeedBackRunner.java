/*
 * Sends the feedback text and contact from parameters 0 and 1 to the feedback endpoint. The reply
 * is discarded, and success means only that the post returned.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class FeedBackRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String content = (String)event.getParamAtIndex(0);
		String contact = (String)event.getParamAtIndex(1);
		HashMap<String, String> valuesHashMap = new HashMap<String, String>();
		valuesHashMap.put("content", content);
		valuesHashMap.put("contact", contact);
		doPost("http://app-server.example/api/user/feedback", valuesHashMap);
		event.setSuccess(true);
	}

}

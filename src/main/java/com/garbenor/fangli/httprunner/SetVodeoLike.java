/*
 * Posts the courseware id from the first event parameter to the same like service as SetVideoLike.
 * It parses the response into Http_SetvVideoLike and marks success without checking the response
 * text first.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_SetvVideoLike;

import java.util.HashMap;

public class SetVodeoLike extends HttpRunner{
	public void onEventRun(Event event) throws Exception{
		String state = (String)event.getParamAtIndex(0);
		HashMap<String,String> valuesHashMap = new HashMap<String,String>();
		valuesHashMap.put("courseware_id", state);
		String requestStr=doPostToStr("http://www.app-server.example/service/courseware/like",valuesHashMap);
		Http_SetvVideoLike topicLike = gson.fromJson(requestStr, Http_SetvVideoLike.class);
		event.addReturnParam(topicLike);
		event.setSuccess(true);
	}
}

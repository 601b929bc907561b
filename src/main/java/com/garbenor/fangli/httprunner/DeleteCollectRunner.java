/*
 * Posts the collect id at parameter 0 to the delete endpoint. The reply is ignored, so success
 * means only that the post completed without throwing.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class DeleteCollectRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String collect_id = (String)event.getParamAtIndex(0);
		HashMap<String, String> valuesHashMap = new HashMap<String, String>();
		valuesHashMap.put("collect_id", collect_id);
		doPost("http://app-server.example/api/user/deletecollect", valuesHashMap);
		event.setSuccess(true);
	}

}

/*
 * Adds a praise to a moment and returns two Integers, status first and then praisenum.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

public class PraiseMomentsRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String moment_id=(String) event.getParamAtIndex(0);
		HashMap<String, String> valuesHashMap=new HashMap<String, String>();
		valuesHashMap.put("moment_id", moment_id);
		// Both values default to 0 when the response lacks the key, so a caller cannot tell a
		// missing field from a real zero.
		int status=0;
		JSONObject jsonObject=doPost("http://www.studyapp.example/fangli/moments/addpraise", valuesHashMap);
		if(jsonObject.has("status")){
			status=jsonObject.getInt("status");
		}
		int praisenum=0;
		if(jsonObject.has("praisenum")){
			praisenum=jsonObject.getInt("praisenum");
		}
		
		event.addReturnParam(status);
		event.addReturnParam(praisenum);
		event.setSuccess(true);
	}

}

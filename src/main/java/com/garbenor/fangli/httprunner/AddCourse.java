/*
 * Posts the course id at parameter 0 to the add-course endpoint and returns the reply's status
 * string as the event's only return value.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

public class AddCourse extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String course_id = (String)event.getParamAtIndex(0);
		HashMap<String, String> valueHashMap = new HashMap<String, String>();
		valueHashMap.put("course_id", course_id);
		JSONObject josnObject = doPost("http://app-server.example/api/listen/addcourse", valueHashMap);
		event.addReturnParam(josnObject.getString("status"));
		event.setSuccess(true);
		
		
	}

}

/*
 * Sends the phone number and code from parameters 0 and 1 to the bind-phone endpoint and returns
 * the reply's status.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

public class BindPhoneRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String phone = (String)event.getParamAtIndex(0);
		String code =(String) event.getParamAtIndex(1);
		HashMap<String, String> valuesHashMap = new HashMap<String, String>();
		valuesHashMap.put("phone", phone);
		valuesHashMap.put("code", code);
		JSONObject jsonObject = doPost("http://app-server.example/api/user/bindphone", valuesHashMap);
		// Status stays null when the reply lacks it, and success is set either way, so callers
		// must read the return value to tell outcomes apart.
		String status = null;
		if (jsonObject.has("status")) {
			status = jsonObject.getString("status");
		}
		event.addReturnParam(status);
		event.setSuccess(true);
	}

}

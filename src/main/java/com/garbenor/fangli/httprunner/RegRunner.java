/*
 * Sets the nickname and role for an account and returns a User built from the response.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.ErrorBean;
import com.garbenor.fangli.modle.User;

import java.util.HashMap;

import org.json.JSONObject;

public class RegRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String nickname=(String) event.getParamAtIndex(0);
		String role=(String)event.getParamAtIndex(1);
		HashMap<String, String> valuesHashMap=new HashMap<String, String>();
		valuesHashMap.put("nickname", nickname);
		valuesHashMap.put("role", role);
		// doPost throws with the server's error text when ok is missing or not "true", so those
		// failures reach the caller as exceptions.
		JSONObject jo = doPost("http://www.studyapp.example/fangli/start/Setnickname", valuesHashMap);
		if(jo.has("ok")){
			boolean isOk = jo.getBoolean("ok");
			//isOk为false时获取返回的error
			if(!isOk){
				ErrorBean errorBean = new ErrorBean(jo);
				event.addReturnParam(errorBean);
				event.setSuccess(false);
			}
			else{
				// On success the User is the event's only return value.
				User user = new User(jo);
				event.addReturnParam(user);
				event.setSuccess(true);
			}
		}
	}

}

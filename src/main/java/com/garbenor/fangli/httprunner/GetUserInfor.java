/*
 * Fetches one user's data: the first parameter is posted as user_id, and the whole JSON response
 * is handed to the User constructor, whose result is the single return value.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.User;

import java.util.HashMap;

public class GetUserInfor extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String uid=(String) event.getParamAtIndex(0);
		HashMap<String, String> valuesHashMap=new HashMap<String, String>();
		valuesHashMap.put("user_id", uid);
		User u=new User(doPost("http://www.learning-app.example/fangli/user/data", valuesHashMap));
		event.addReturnParam(u);
		event.setSuccess(true);
	}

}

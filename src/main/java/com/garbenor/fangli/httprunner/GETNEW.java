/*
 * Asks the server for the counts and flags of new items of the type at parameter 0 and returns
 * them as five positional values.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

public class GETNEW extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String type = (String)event.getParamAtIndex(0);
		HashMap<String, String> valueHashMap = new HashMap<String, String>();
		valueHashMap.put("type", type);
		JSONObject josnObject = doPost("http://app-server.example/api/user/getnewnum", valueHashMap);
		// All five return values are always added in this order: group_new, group_new_num,
		// seatwork_new_num, listenwork_new, score_new, with null for any missing key, so callers
		// can read fixed indices. For example, a reply holding only score_new gives four nulls and
		// then its boolean.
		if (josnObject.has("group_new")) {
			event.addReturnParam(josnObject.getBoolean("group_new"));
		}else{
			event.addReturnParam(null);
		}
		if (josnObject.has("group_new_num")) {
			event.addReturnParam(josnObject.getInt("group_new_num"));
		}else{
			event.addReturnParam(null);
		}
		if (josnObject.has("seatwork_new_num")) {
			event.addReturnParam(josnObject.getInt("seatwork_new_num"));
		}else{
			event.addReturnParam(null);
		}
		if (josnObject.has("listenwork_new")) {
			event.addReturnParam(josnObject.getBoolean("listenwork_new"));
		}else{
			event.addReturnParam(null);
		}
		if (josnObject.has("score_new")) {
			event.addReturnParam(josnObject.getBoolean("score_new"));
		}else{
			event.addReturnParam(null);
		}
	
		event.setSuccess(true);
	}

}

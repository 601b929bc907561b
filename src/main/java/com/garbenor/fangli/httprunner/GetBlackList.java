/*
 * Fetches the user list for the uid at parameter 0 and returns each entry of the reply's list
 * array as a BlackItem, in server order.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.BlackItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBlackList extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String uid = (String)event.getParamAtIndex(0);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("uid", uid);
		JSONObject jo = doPost("http://app-server.example/api/user/getuserinfolist", values);
		// getJSONArray throws when list is missing, so the exception leaves onEventRun and success
		// is never set.
		JSONArray ja = jo.getJSONArray("list");
		List<BlackItem> blackItems = new ArrayList<BlackItem>();
		int count = ja.length();
		for(int i =0;i<count;i++){
			blackItems.add(new BlackItem(ja.getJSONObject(i)));
		}
		event.addReturnParam(blackItems);
		event.setSuccess(true);
	}

}

/*
 * Looks up one organisation by id and returns its id and pic strings, in that order.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOrganizeinfo extends HttpRunner {
	@Override
	public void onEventRun(Event event) throws Exception {
		String id = (String) event.getParamAtIndex(0);
		// The id is wrapped in a one-element JSON array and sent as text, so id "42" posts
		// organize_id=["42"].
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(id);
		
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("organize_id", jsonArray.toString());
		JSONObject jsonObject = doPost("http://www.api-host.example/fangli/user/organizeinfolist",mapValues);
		// Only the first list entry is read. An empty list throws JSONException, and getString
		// throws if id or pic is missing.
		jsonObject = jsonObject.getJSONArray("list").getJSONObject(0);
		event.addReturnParam(jsonObject.getString("id"));
		event.addReturnParam(jsonObject.getString("pic"));
		event.setSuccess(true);
	}
}

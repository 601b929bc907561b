/*
 * Fetches one page of likes for a moment by posting moment_id, offset and size. It returns the
 * paging flag, the next offset and one Commendlist for each entry of items.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Commendlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能介绍：点赞列表请求
 */
public class GetCommendlistRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		// Every param goes through toString, so numbers or strings are accepted, but a null throws
		// NullPointerException.
		String moment_id = event.getParamAtIndex(0).toString();
		String offset = event.getParamAtIndex(1).toString();
		String size = event.getParamAtIndex(2).toString();

		HashMap<String, String> valuesHashMap = new HashMap<String, String>();
		valuesHashMap.put("moment_id", moment_id);
		valuesHashMap.put("offset", offset);
		valuesHashMap.put("size", size);
		JSONObject json = doPost("http://www.api-host.example/fangli/moments/praiseList", valuesHashMap);
		// hasmore and offset default to false and 0 when absent. getBoolean also accepts the
		// strings "true" and "false", and getInt accepts a numeric string.
		boolean hasmore = false;
		if (json.has("hasmore")) {
			hasmore = json.getBoolean("hasmore");
		}
		int reoffset = 0;
		if (json.has("offset")) {
			reoffset = json.getInt("offset");
		}

		List<Commendlist> messages = new ArrayList<Commendlist>();
		// A reply without items yields an empty list; each entry must be a JSON object or the cast
		// throws.
		if (json.has("items")) {
			JSONArray jsonArray = json.getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				messages.add(new Commendlist((JSONObject) jsonArray.opt(i)));
			}
		}
		event.addReturnParam(hasmore);
		event.addReturnParam(reoffset);
		event.addReturnParam(messages);
		event.setSuccess(true);
	}
}

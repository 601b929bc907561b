/*
 * Fetches the levels of the course at parameter 0: all of them, or just one when a level id is
 * given at parameter 1.
 */
package com.garbenor.fangli.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownLevel extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String course_id = (String) event.getParamAtIndex(0);
		String level_id = (String) event.getParamAtIndex(1);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("course_id", course_id);
		// A null or empty level id is sent as 0, and it later selects the list form of the result.
		if(!TextUtils.isEmpty(level_id)){
			values.put("level_id", level_id);
		}else{
			values.put("level_id", "0");
		}
		JSONObject jo = doPost("http://app-server.example/api/listen/downlevel", values);
		JSONArray ja = jo.getJSONArray("list");
		if(TextUtils.isEmpty(level_id)){
			List<Level> list = new ArrayList<Level>();
			int count = ja.length();
			for (int i = 0; i < count; i++) {
				list.add(new Level(ja.getJSONObject(i)));
			}
			event.addReturnParam(list);
		}else{
			// With a level id, only the first list entry is returned, as a single Level. An empty
			// list makes getJSONObject(0) throw.
			event.addReturnParam(new Level(ja.getJSONObject(0)));
		}
		event.setSuccess(true);
	}

}

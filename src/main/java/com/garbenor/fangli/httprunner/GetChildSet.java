/*
 * Fetches the child list and saves its JSON text under SettingUtil.KEY_ChildList. Nothing is
 * returned to the caller, so callers must load the setting afterward.
 */
package com.garbenor.fangli.httprunner;

import com.melrolin.xuexibang.util.SettingUtil;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetChildSet extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject josnObject = doPost("http://app-server.example/api/user/getchild", null);
		// A missing or JSON-null child_list leaves the stored setting untouched, yet success is
		// still set.
		if (josnObject.has("child_list")&&!josnObject.isNull("child_list")) {
			JSONArray jsonArray = josnObject.getJSONArray("child_list");
			SettingUtil.setSetting_Str(XApplication.getApplication(), SettingUtil.KEY_ChildList, jsonArray.toString());
		}
		event.setSuccess(true);
	}

}

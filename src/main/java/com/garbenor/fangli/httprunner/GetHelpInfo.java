/*
 * Fetches the help-and-feedback text with no form values and returns it as a single string.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;

import org.json.JSONObject;

/**
 * 功能介绍：帮助与反馈里面的内容
 */
public class GetHelpInfo extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		// The text stays an empty string when the reply has no content key, and the event still
		// succeeds.
		String content = "";
		JSONObject jo = doPost("http://www.api-host.example/fangli/user/helpinfo", null);
		if (jo.has("content")) {
			content = jo.getString("content");
		}
		event.addReturnParam(content);
		event.setSuccess(true);
	}
}

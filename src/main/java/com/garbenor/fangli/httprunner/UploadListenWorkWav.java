package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Param 0: the local recording. Uploads it as an audio file (type 0) and returns 0: its url.
 */
public class UploadListenWorkWav extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String filePath = (String) event.getParamAtIndex(0);
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("type", "0");
		mapValues.put("name", "uploadpic");
		HashMap<String, String> mapFiles = new HashMap<String, String>();
		mapFiles.put("uploadpic", filePath);
		JSONObject jo = doPost("http://www.app-server.example/service/upfile", mapValues, mapFiles);
		event.addReturnParam(jo.getString("url"));
		event.setSuccess(true);
	}

}

/*
 * Uploads one file as the uploadpic part of a multipart post, passing the caller's progress
 * runnable, Handler and AtomicBoolean cancel flag straight to doPost. The event returns the url
 * and then the thumburl from the response; either one is null when its key is absent.
 */
package com.garbenor.fangli.httprunner;

import android.os.Handler;

import com.garbenor.core.Event;
import com.garbenor.utils.HttpUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class UpLoadFile extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		// Read with toString, so a type given as the Integer 4 still compares equal to "4" below.
		String type = event.getParamAtIndex(0).toString();
		String filePath = (String) event.getParamAtIndex(1);
		HttpUtils.ProgressRunnable pr = (HttpUtils.ProgressRunnable) event.getParamAtIndex(2);
		Handler handler = (Handler) event.getParamAtIndex(3);
		AtomicBoolean cancel = (AtomicBoolean) event.getParamAtIndex(4);
		
		// 准备上传数据
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("type", type);
		mapValues.put("name", "uploadpic");
		// 类型1/4/6自动生成缩略图
		if ("1".equals(type) || "4".equals(type) || "6".equals(type)) {
			mapValues.put("makethumb", "1");

			JSONObject jsonObject = new JSONObject();
			// Type 6 gets a 150 by 150 bound, while types 1 and 4 get 240 wide by 300 high. For
			// example, type 4 sends a thumbparam with maxWidth 240, maxHeight 300, scale true and
			// inflate true.
			if ("6".equals(type)) {
				jsonObject.put("maxWidth", 150);
				jsonObject.put("maxHeight", 150);
			} else {
				jsonObject.put("maxWidth", 240);
				jsonObject.put("maxHeight", 300);
			}
			jsonObject.put("scale", true);
			jsonObject.put("inflate", true);
			mapValues.put("thumbparam", jsonObject.toString());
		}

		HashMap<String, String> mapFiles = new HashMap<String, String>();
		mapFiles.put("uploadpic", filePath);

		// Any other type sends only type and name, with no thumbnail request.
		JSONObject jo = doPost("http://www.app-server.example/service/upfile", mapValues, mapFiles, pr, handler, cancel);

		String url = null;
		if (jo.has("url")) {
			url = jo.getString("url");
		}

		String thumburl = null;
		if (jo.has("thumburl")) {
			thumburl = jo.getString("thumburl");
		}

		event.addReturnParam(url);
		event.addReturnParam(thumburl);
		event.setSuccess(true);
	}

}

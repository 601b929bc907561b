/*
 * Fetches the courseware listing with one POST that carries no form values. It turns each object
 * of the reply's "items" array into a VideoCourseware, keeping the server's order.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.VideoCourseware;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * No params. Returns 0: List<VideoCourseware>, one per class with its first page of videos.
 */
public class GetVideoCoursewareRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		// A reply without "items" makes getJSONArray throw, so setSuccess(true) is never reached
		// instead of an empty list being returned.
		JSONArray ja = doPost("http://www.learning-app.example/fangli/courseware", null).getJSONArray("items");
		List<VideoCourseware> list = new ArrayList<VideoCourseware>();
		for (int i = 0; i < ja.length(); i++) {
			list.add(new VideoCourseware(ja.getJSONObject(i)));
		}
		event.addReturnParam(list);
		event.setSuccess(true);
	}

}

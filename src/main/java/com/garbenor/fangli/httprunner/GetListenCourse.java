/*
 * Fetches one page of listening courses with offset and size. It returns the Course list first,
 * then a HttpPageParam built from the whole reply.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Course;
import com.garbenor.fangli.modle.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能介绍：瞧瞧
 */
public class GetListenCourse extends HttpRunner {
	@Override
	public void onEventRun(Event event) throws Exception {
		// offset and size must be passed as Strings, not Integers, because of the casts.
		String offset = (String) event.getParamAtIndex(0);
		String size = (String) event.getParamAtIndex(1);
		HashMap<String, String> valuesHashMap = new HashMap<String, String>();
		valuesHashMap.put("offset", offset);
		valuesHashMap.put("size", size);
		
		JSONObject jsonObject = doPost("http://www.api-host.example/fangli/listen/course",valuesHashMap);
		List<Course> courseItems = new ArrayList<>();
		// items is required; getJSONArray throws when it is missing, so the event is not marked
		// successful.
		JSONArray jsonArray = jsonObject.getJSONArray("items");
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			courseItems.add((new Course(jsonArray.getJSONObject(i))));
		}
		event.addReturnParam(courseItems);
		// Items come first and paging info second, the reverse of the collection list's order.
		event.addReturnParam(new HttpPageParam(jsonObject));
		event.setSuccess(true);
	}
}

/*
 * Publishes a moment from six string parameters and returns its moment_id as a String, then the
 * server time as a Long.
 */
package com.garbenor.fangli.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

public class PostMomentsRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String type = (String) event.getParamAtIndex(0);
		String is_public = (String) event.getParamAtIndex(1);
		String content = (String) event.getParamAtIndex(2);
		String pic = (String) event.getParamAtIndex(3);
		String infor = (String) event.getParamAtIndex(4);//我的图书馆的正文根话题
		String course_id=(String) event.getParamAtIndex(5);//课程ID

		HashMap<String, String> valuesHashMap = new HashMap<String, String>();
		// type, is_public, topic_id and course_id are omitted when null or empty, while content
		// and pic are put unconditionally, even when null.
		if(!TextUtils.isEmpty(type)){			
			valuesHashMap.put("type", type);
		}
		if(!TextUtils.isEmpty(is_public)){			
			valuesHashMap.put("is_public", is_public);
		}
		valuesHashMap.put("content", content);
		valuesHashMap.put("pic", pic);//可以没图
		if(!TextUtils.isEmpty(infor)){
			// Parameter 4 is sent under the key topic_id, not under its local name.
			valuesHashMap.put("topic_id", infor);//我的图书根话题ID
		}
		if(!TextUtils.isEmpty(course_id)){
			valuesHashMap.put("course_id", course_id);
		}

		JSONObject jsonObject = doPost("http://www.studyapp.example/fangli/moments/post", valuesHashMap);
		event.addReturnParam(jsonObject.getString("moment_id"));
		event.addReturnParam(jsonObject.getLong("servertime"));
		event.setSuccess(true);
	}

}

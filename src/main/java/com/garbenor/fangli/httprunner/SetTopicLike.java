/*
 * Toggles a like on a topic. The like value and the topic id (the second parameter, named state)
 * are posted, and gson parses the raw response text into an Http_TopicLike that is returned on the
 * event.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_TopicLike;

import java.util.HashMap;

public class SetTopicLike extends HttpRunner{
	public void onEventRun(Event event) throws Exception{
		String like = (String)event.getParamAtIndex(0);
		String state = (String)event.getParamAtIndex(1);
		HashMap<String,String> valuesHashMap = new HashMap<String,String>();
		// String.valueOf turns a null like into the text "null" rather than omitting the field.
		valuesHashMap.put("like", String.valueOf(like));
		valuesHashMap.put("topic_id", state);
		String requestStr=doPostToStr("http://www.app-server.example/service/topic/like",valuesHashMap);
		Http_TopicLike topicLike = gson.fromJson(requestStr, Http_TopicLike.class);
		event.addReturnParam(topicLike);
		event.setSuccess(true);
	}
}

/*
 * Requests one page of topics, taking offset and size from the first two event parameters, and
 * returns the Gson-parsed Http_TopicList.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_TopicList;

import java.util.HashMap;

public class GetTopicListRunner1 extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		//列表参数-偏移 int
		int offset=(Integer)event.getParamAtIndex(0);		
		//列表参数-数量 int
		int size=(Integer)event.getParamAtIndex(1);
		//POST提交参数
		HashMap<String, String> valuesHashMap=new HashMap<String, String>();
		// Parameters 0 and 1 were unboxed from Integer above, so a null there throws before this
		// point; for example, 20 and 10 post offset "20" and size "10".
		valuesHashMap.put("offset", String.valueOf(offset));
		valuesHashMap.put("size", String.valueOf(size));
		//POST请求
		String requstStr= doPostToStr("http://www.learning-app.example/fangli/topic/list", valuesHashMap);
		Http_TopicList httpTopic=gson.fromJson(requstStr, Http_TopicList.class);
		event.addReturnParam(httpTopic);
		event.setSuccess(true);
	}

}

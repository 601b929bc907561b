/*
 * Posts a comment on a moment and returns the new comment id as a String, then the server time as
 * a Long.
 */
package com.garbenor.fangli.httprunner;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

public class MoodReviewRunner extends HttpRunner{

	
	

	@Override
	public void onEventRun(Event event) throws Exception {
		String moment_id=(String) event.getParamAtIndex(0);
		String common_id=(String) event.getParamAtIndex(1);
		String content=(String) event.getParamAtIndex(2);
		String pic=(String) event.getParamAtIndex(3);
		HashMap<String, String> valuesHashMap=new HashMap<String, String>();
		// Each of the four fields is left out of the request whenever UtilMethod.isNull returns
		// true for it, so moment_id, common_id, content and pic are all optional here.
		if(!UtilMethod.isNull(moment_id)){
			valuesHashMap.put("moment_id",moment_id);
		}
		if(!UtilMethod.isNull(common_id)){
			valuesHashMap.put("common_id",common_id);
		}
		if(!UtilMethod.isNull(content)){
		valuesHashMap.put("content",content);
		}
		if(!UtilMethod.isNull(pic)){
		valuesHashMap.put("pic",pic);
		}
		JSONObject jo=doPost("http://www.studyapp.example/fangli/moments/addcommon", valuesHashMap);		
		event.addReturnParam(jo.getString("common_id"));//评论ID
		event.addReturnParam(jo.getLong("servertime"));
		event.setSuccess(true);
	}

}

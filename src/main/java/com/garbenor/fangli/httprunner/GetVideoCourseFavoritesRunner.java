/*
 * Loads a page of stored courseware. Offset and size are read through toString, so callers may
 * pass Integer or String, but a null parameter throws NullPointerException. The response is parsed
 * by Gson into Http_video_favorites unless UtilMethod.isNull flags it, in which case the event
 * fails.
 */
package com.garbenor.fangli.httprunner;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_video_favorites;

import java.util.HashMap;

public class GetVideoCourseFavoritesRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String offset=event.getParamAtIndex(0).toString();
		String size=event.getParamAtIndex(1).toString();
		HashMap<String, String> valuesHashMap= new HashMap<String, String>();
		valuesHashMap.put("offset", offset);
		valuesHashMap.put("size", size);
		String jsonObject= doPostToStr("http://www.learning-app.example/fangli/courseware/storelist", valuesHashMap);
		if(!UtilMethod.isNull(jsonObject)){
			Http_video_favorites ht=gson.fromJson(jsonObject,Http_video_favorites.class);
			event.addReturnParam(ht);
			event.setSuccess(true);
		}else{
			event.setSuccess(false);
		}
	}


}

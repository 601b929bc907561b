/*
 * Likes a courseware item by posting its id, then parses the response text with gson into an
 * Http_VideoLike.
 */
package com.garbenor.fangli.httprunner;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_VideoLike;

import java.util.HashMap;

public class SetVideoLike extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String videoID = (String) event.getParamAtIndex(0);
		HashMap<String,String> valuesHashMap = new HashMap<String, String>();
		valuesHashMap.put("courseware_id", videoID);
		String requestStr=doPostToStr("http://www.app-server.example/service/courseware/like",valuesHashMap);
		// When UtilMethod.isNull rejects the response text, the event fails without a return value
		// instead of handing gson an empty body.
		if(!UtilMethod.isNull(requestStr)){
			Http_VideoLike videoLike = gson.fromJson(requestStr, Http_VideoLike.class);
			event.addReturnParam(videoLike);
			event.setSuccess(true);
		}else{
			event.setSuccess(false);
		}
	}

}

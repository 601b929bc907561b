/*
 * Fetches the detail for one video. The first parameter, cast to String, is posted as
 * courseware_id, and the response is parsed by Gson into Http_video_detail. When UtilMethod.isNull
 * flags the response, the event fails with no return value.
 */
package com.garbenor.fangli.httprunner;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_video_detail;

import java.util.HashMap;

public class GetVideoDetail extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String videoID= (String) event.getParamAtIndex(0);
		HashMap<String, String> valueHashMap=new HashMap<String, String>();
		valueHashMap.put("courseware_id", videoID);
		String response= doPostToStr("http://www.learning-app.example/fangli/courseware/detail",valueHashMap);
		if(!UtilMethod.isNull(response)){
			Http_video_detail ht=gson.fromJson(response,Http_video_detail.class);
			event.addReturnParam(ht);
			event.setSuccess(true);
		}else{
			event.setSuccess(false);
		}
	}

}

/*
 * Fetches the hot courseware list with no form values and parses the text into Http_VideoCourse
 * with Gson; when UtilMethod.isNull flags the response, the event fails with no return value.
 */
package com.garbenor.fangli.httprunner;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_VideoCourse;

public class GetVideoCourseRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String reStr=doPostToStr("http://www.learning-app.example/fangli/courseware/hot", null);
		if(!UtilMethod.isNull(reStr)){
			Http_VideoCourse ht=gson.fromJson(reStr, Http_VideoCourse.class);
			event.addReturnParam(ht);
			event.setSuccess(true);
		}else{
			event.setSuccess(false);
		}
	}

}

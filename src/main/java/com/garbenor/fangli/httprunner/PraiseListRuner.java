/*
 * Fetches the course list as a raw body, skipping the ok check, and maps it through the inherited
 * Gson onto a PraiseList.
 */
package com.garbenor.fangli.httprunner;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.fangli.modle.PraiseList;

/**
 *我的图书广场课程列表
 */
public class PraiseListRuner extends HttpRunner{
	@Override
	public void onEventRun(Event event) throws Exception {
		String reStr=doPostToStr("http://www.studyapp.example/fangli/moments/CourseList", null);
		// When UtilMethod.isNull flags the body, the event is marked failed instead of throwing.
		if(!UtilMethod.isNull(reStr)){
		PraiseList praiseList=gson.fromJson(reStr, PraiseList.class);
		event.addReturnParam(praiseList);
		event.setSuccess(true);
		}else{
			event.setSuccess(false);
		}
	}
}

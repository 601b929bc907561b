/*
 * Loads a filtered, sorted page of courseware. All seven parameters are read through toString, so
 * each must be non-null but may be of any type. The Gson-parsed Http_video_list_more is returned,
 * or the event fails when UtilMethod.isNull flags the response.
 */
package com.garbenor.fangli.httprunner;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_video_list_more;

import java.util.HashMap;

public class GetVideoCoursewareMoreRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String class_id=event.getParamAtIndex(0).toString();
		String course_id=event.getParamAtIndex(1).toString();
		String school_grade_id=event.getParamAtIndex(2).toString();
		String sort=event.getParamAtIndex(3).toString();
		String offset=event.getParamAtIndex(4).toString();
		String size=event.getParamAtIndex(5).toString();
		String key=event.getParamAtIndex(6).toString();
		HashMap<String, String> valuesHashMap= new HashMap<String, String>();
		// A key of "0" means no search term, so the key entry is left out of the form; a key such
		// as "math" would be sent as key=math.
		if(!key.equals("0")){
			valuesHashMap.put("key", key);
		}
		valuesHashMap.put("class_id", class_id);
		valuesHashMap.put("course_id", course_id);
		valuesHashMap.put("school_grade_id", school_grade_id);
		valuesHashMap.put("sort", sort);
		valuesHashMap.put("offset", offset);
		valuesHashMap.put("size", size);
		String response= doPostToStr("http://www.learning-app.example/fangli/courseware/list", valuesHashMap);
		if(!UtilMethod.isNull(response)){
			Http_video_list_more ht=gson.fromJson(response,Http_video_list_more.class);
			event.addReturnParam(ht);
			event.setSuccess(true);
		}else{
			event.setSuccess(false);
		}
	}

}

/*
 * Stores the courseware id at parameter 0 on the server and parses the raw reply text into an
 * Http_VideoCollection with the inherited gson.
 */
package com.garbenor.fangli.httprunner;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_VideoCollection;

import java.util.HashMap;

public class CollectionVideoCourseRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String courseware_id = (String)event.getParamAtIndex(0);
		
		HashMap<String, String> valuesHashMap = new HashMap<String, String>();
		valuesHashMap.put("courseware_id", courseware_id);
		String reponseStr = doPostToStr("http://app-server.example/api/courseware/store", valuesHashMap);
		// When UtilMethod.isNull reports the reply as empty, the event is marked failed with no
		// return value, instead of handing gson nothing to parse.
		if(!UtilMethod.isNull(reponseStr)){
			Http_VideoCollection videoCollection =gson.fromJson(reponseStr, Http_VideoCollection.class);
			event.addReturnParam(videoCollection);
			event.setSuccess(true);
		}else{
			event.setSuccess(false);
		}
	}

}

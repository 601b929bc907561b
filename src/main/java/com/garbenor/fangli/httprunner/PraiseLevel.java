/*
 * Praises a level attempt by leveldo_id and returns the response's status field as a String;
 * getString throws if status is missing.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class PraiseLevel extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String leveldo_id=(String) event.getParamAtIndex(0);
		HashMap<String, String> valueHashMap=new HashMap<String, String>();
		valueHashMap.put("leveldo_id", leveldo_id);
		event.addReturnParam(doPost("http://www.studyapp.example/fangli/listen/praiselevel", valueHashMap).getString("status"));
		event.setSuccess(true);
	}

}

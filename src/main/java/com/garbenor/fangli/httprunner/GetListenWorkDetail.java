/*
 * Fetches one listening work by work_id and returns it as a ListenworkActivity.ListenWork. It is
 * built from the whole top-level reply, the same type the work list builds from each items entry.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.activity.ListenworkActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class GetListenWorkDetail extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String work_id = (String) event.getParamAtIndex(0);
		HashMap<String, String> valuesHashMap = new HashMap<String, String>();
		valuesHashMap.put("work_id", work_id);
		JSONObject jsonObject = doPost("http://www.api-host.example/fangli//listen/workdel", valuesHashMap);
		ListenworkActivity.ListenWork listenWork = new ListenworkActivity.ListenWork(jsonObject);
		event.addReturnParam(listenWork);
		event.setSuccess(true);
	}
}

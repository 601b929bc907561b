/*
 * Fetches the members of one organization: the first event parameter is posted as organize_id, and
 * each object in the response's list array becomes a LookMemberActivity.Member through Gson.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.activity.LookMemberActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOrganizelist extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String organize_id=(String) event.getParamAtIndex(0);
		HashMap<String, String> values=new HashMap<String, String>();
		values.put("organize_id", organize_id);
		// A response without a list array makes getJSONArray throw, so the event ends in an
		// exception rather than with an empty list.
		JSONArray ja=doPost("http://www.learning-app.example/fangli/user/organizelist", values).getJSONArray("list");
		List<LookMemberActivity.Member> list=new ArrayList<LookMemberActivity.Member>();
		int J=ja.length();
		for (int i = 0; i < J; i++) {
			JSONObject jo=ja.getJSONObject(i);
			list.add(gson.fromJson(jo.toString(), LookMemberActivity.Member.class));
		}
		event.addReturnParam(list);
		event.setSuccess(true);
	}

}

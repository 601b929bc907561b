/*
 * Builds the contact book from one POST with no parameters. The friendlist array becomes
 * FriendContacter objects and the organizelist array becomes OrganizeContacter objects, and the
 * two lists are returned in that order.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.FriendContacter;
import com.garbenor.fangli.modle.OrganizeContacter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTellBook extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject JsonObject=doPost("http://www.learning-app.example/fangli/user/tellbook", null);
		List<FriendContacter> list1=new ArrayList<FriendContacter>();
		JSONArray ja=JsonObject.getJSONArray("friendlist");
		int j=ja.length();
		for (int i = 0; i < j; i++) {
			JSONObject jo=ja.getJSONObject(i);
			FriendContacter friend=new FriendContacter(jo);
			list1.add(friend);
		}
		List<OrganizeContacter> list2=new ArrayList<OrganizeContacter>();
		// ja and j are reused for the second array. Both arrays must be present, because
		// getJSONArray throws on a missing key, and the return values are added only after both
		// loops finish.
		ja=JsonObject.getJSONArray("organizelist");
		j=ja.length();
		for (int i = 0; i < j; i++) {
			JSONObject jo=ja.getJSONObject(i);
			OrganizeContacter organize=new OrganizeContacter(jo);
			list2.add(organize);
		}
		event.addReturnParam(list1);
		event.addReturnParam(list2);
		event.setSuccess(true);
	}

}

/*
 * Loads a page of rankings for a level. The three string parameters are posted as given, and the
 * list array is turned into RankListActivity.Rank objects. An HttpPageParam built from the whole
 * response is always the last return value.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.activity.RankListActivity;
import com.garbenor.fangli.modle.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRanking extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String level_id=(String) event.getParamAtIndex(0);
		String offset=(String) event.getParamAtIndex(1);
		String size=(String) event.getParamAtIndex(2);
		HashMap<String, String> valuesHashMap=new HashMap<String, String>();
		valuesHashMap.put("level_id", level_id);
		valuesHashMap.put("offset", offset);
		valuesHashMap.put("size", size);
		JSONObject jo=doPost("http://www.learning-app.example/fangli/listen/ranking", valuesHashMap);
		JSONArray ja=jo.getJSONArray("list");
		List<RankListActivity.Rank> list=new ArrayList<RankListActivity.Rank>();
		int J=ja.length();
		for (int i = 0; i < J; i++) {
			list.add(new RankListActivity.Rank(ja.getJSONObject(i)));
		}
		event.addReturnParam(list);
		// Header fields are added only for the first page. With offset "0" the caller receives six
		// values (list, title, pic, isdo, sort, page); with any other offset, such as "10", it
		// receives just two.
		if("0".equals(offset)){
			event.addReturnParam(jo.get("title"));
			event.addReturnParam(jo.get("pic"));
			event.addReturnParam(jo.getBoolean("isdo"));
			event.addReturnParam(jo.getString("sort"));
		}
		event.addReturnParam(new HttpPageParam(jo));
		event.setSuccess(true);
	}

}

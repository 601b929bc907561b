/*
 * Turns one score-detail JSON reply into an object: JsonParseUtils.parse fills the string fields,
 * then each object of the "list" array becomes a ClassItem, kept in array order.
 */
package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成绩详情: the reply of /score/det, {"name":..,"time":..,"user_name":..,"sort":..,"idcard":..,
 * "list":[{"name":..,"value":..}]}; time is in seconds, sort the rank in the class.
 */
public class ScoreDetail {

	private String name;
	private String time;
	private String user_name;
	private String sort;
	private String idcard;
	private List<ClassItem> list = new ArrayList<ClassItem>();

	/**
	 * Without a "list" key the list stays empty; a "list" value that is not an array of objects
	 * makes org.json throw JSONException out of this constructor.
	 */
	public ScoreDetail(JSONObject jo) throws JSONException {
		JsonParseUtils.parse(jo, this);
		if (jo.has("list")) {
			JSONArray ja = jo.getJSONArray("list");
			for (int i = 0; i < ja.length(); i++) {
				list.add(new ClassItem(ja.getJSONObject(i)));
			}
		}
	}

	public List<ClassItem> getList() {
		return list;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getUserName() {
		return user_name;
	}

	public String getSort() {
		return sort;
	}

	public String getIdCard() {
		return idcard;
	}
}

/*
 * Wraps one exam entry of a score history: the constructor hands the JSON object to
 * JsonParseUtils.parse, and the getters only read the resulting string fields, since there are no
 * setters.
 */
package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * 一次考试成绩: an item of /score/list, {"class_id":..,"name":..,"user_id":..,"user_name":..,
 * "time":..}; time is in seconds.
 */
public class ScoreHisItem {

	private String class_id;
	private String name;
	private String user_id;
	private String user_name;
	private String time;

	public ScoreHisItem(JSONObject jo) {
		JsonParseUtils.parse(jo, this);
	}

	public String getClassId() {
		return class_id;
	}

	public String getName() {
		return name;
	}

	public String getUserId() {
		return user_id;
	}

	public String getUserName() {
		return user_name;
	}

	public String getTime() {
		return time;
	}
}

/*
 * Wraps one row of a score ranking; JsonParseUtils.parse fills user_id, name and value from the
 * JSON object, and the getters only read them.
 */
package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * 成绩排名的一行: an item of /score/sort, {"user_id":..,"name":..,"value":..}.
 */
public class StudentRankItem {

	private String user_id;
	private String name;
	private String value;

	public StudentRankItem(JSONObject jo) {
		JsonParseUtils.parse(jo, this);
	}

	public String getUserId() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * 一科成绩: an item of "list" in /score/det, {"name":..,"value":..}.
 */
public class ClassItem {

	private String name;
	private String value;

	public ClassItem(JSONObject jo) {
		JsonParseUtils.parse(jo, this);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析共用的父类，用法：
 * 1.extends CommonItem
 * 2.
 *             转变成对象
 *             private static IdeaTypeItem createForJSON(JSONObject json)
					throws JSONException {
				return new IdeaTypeItem().getForJSON(json);
			}
 */
public abstract class CommonItem implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked cast: if the inferred E is not this object's class, ClassCastException appears at
	 * the caller's assignment, not here.
	 */
	public <E extends CommonItem> E getForJSON(JSONObject json)throws JSONException{
		// Fills this same instance in place and returns it.
		JsonParseUtils.parse(json, this);
		return (E)this;
	}
	
}

package com.garbenor.fangli.modle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织（学校、班级）: an item of "organizelist" in /user/tellbook, {"id":..,"name":..,"pic":..}.
 * The id is also the organization's chat id.
 */
public class OrganizeContacter extends Contacter {

	private static final long serialVersionUID = 1L;

	private String pic;

	public OrganizeContacter(JSONObject jsonObject) throws JSONException {
		super(jsonObject.has("id") ? jsonObject.getString("id") : "", jsonObject.has("name") ? jsonObject.getString("name") : "");
		if (jsonObject.has("pic")) {
			pic = jsonObject.getString("pic");
		}
	}

	public String getPic() {
		return pic;
	}
}

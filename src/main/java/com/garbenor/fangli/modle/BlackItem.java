package com.garbenor.fangli.modle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user on the blacklist, from /user/getuserinfolist: user_id, nickname, avatar_thumb, role.
 * When "nickname" is absent the nickname is read from "name", which is where the blacklist screen
 * puts it when it rebuilds items.
 */
public class BlackItem {

	private String user_id;
	private String nickname;
	private String avatar_thumb;
	private String role;

	public BlackItem(JSONObject jo) throws JSONException {
		if (jo.has("user_id")) {
			user_id = jo.getString("user_id");
		}
		if (jo.has("nickname")) {
			nickname = jo.getString("nickname");
		} else if (jo.has("name")) {
			nickname = jo.getString("name");
		}
		if (jo.has("avatar_thumb")) {
			avatar_thumb = jo.getString("avatar_thumb");
		}
		if (jo.has("role")) {
			role = jo.getString("role");
		}
	}

	public String getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar_thumb() {
		return avatar_thumb;
	}

	public String getRole() {
		return role;
	}
}

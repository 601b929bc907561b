/*
 * Builds a friend contact from a JSON object. user_id and name go to Contacter, each replaced by
 * "" when absent. nickname, avatar_thumb, role and intro are copied only when present.
 */
package com.garbenor.fangli.modle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人
 */
public class FriendContacter extends Contacter{

	private static final long serialVersionUID = 1L;
	
	private String avatar_thumb;// <avatar_thumb 头像小图>
	private String role;// <role 角色>
	private String intro;// 个人说明介绍
	
	public FriendContacter(JSONObject jsonObject) throws JSONException {
		super(jsonObject.has("user_id")?jsonObject.getString("user_id"):"", jsonObject.has("name")?jsonObject.getString("name"):"");
		if(jsonObject.has("nickname")){
			nickname = jsonObject.getString("nickname") ;
		}
		if(jsonObject.has("avatar_thumb")){
			avatar_thumb = jsonObject.getString("avatar_thumb") ;
		}
		if(jsonObject.has("role")){
			role = jsonObject.getString("role") ;
		}
		// intro is also skipped when its value is JSON null, so the field stays null.
		if(jsonObject.has("intro") && !jsonObject.isNull("intro")){
			intro = jsonObject.getString("intro") ;
		}
	}
	public boolean selected = false;
	public boolean canchange = true;
	
	@Override
	public String getAvatar_thumb() {
		return avatar_thumb;
	}
	public String getRole() {
		return role;
	}
	public String getIntro() {
		return intro;
	}
	
	
}

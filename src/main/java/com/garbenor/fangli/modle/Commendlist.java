/*
 * Holds one user entry as public string fields: id, nickname, avatar, gender, province, school and
 * creation date. The constructor passes the JSON to JsonParseUtils.parse to fill them, and each
 * public field also has a matching getter and setter that read or write the same value.
 */
package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable without declaring serialVersionUID, so the JVM computes one from the
 * class structure and changing its members changes that id.
 */
public class Commendlist implements Serializable{
	public String user_id       ;
	public String nickname      ;
	public String avatar_thumb  ;
	public String gender        ;
	public String province_abbr ;
	public String school_grade ;
	public String create_date  ;
	
	public Commendlist(JSONObject json)throws JSONException{
		JsonParseUtils.parse(json, this);	
	}
	
	
	
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar_thumb() {
		return avatar_thumb;
	}
	public void setAvatar_thumb(String avatar_thumb) {
		this.avatar_thumb = avatar_thumb;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getProvince_abbr() {
		return province_abbr;
	}
	public void setProvince_abbr(String province_abbr) {
		this.province_abbr = province_abbr;
	}
	public String getSchool_grade() {
		return school_grade;
	}
	public void setSchool_grade(String school_grade) {
		this.school_grade = school_grade;
	}
	public String getCreate_date() {
		return create_date;
	}
	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	
}

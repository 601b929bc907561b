/*
 * Carries one circle user profile: id, names, avatar and cover images, intro, role, school and
 * province text, plus an unread message count. The JSON constructor leaves all field filling to
 * JsonParseUtils.parse; the empty constructor leaves the strings null and newmsg at 0 for filling
 * through the setters, which exist for every field.
 */
package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleUser implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String user_id;//返回用户编号
	private String name;//返回用户后台昵称
	private String avatar_thumb;//返回用户头像
	private String nickname;//返回用户昵称
	private String cover;//返回用户背景图
	private String intro;//返回用户简介
	private String role;//返回用户角色
	private String upic;//返回登录用户头像
	private String school_grade;  //返回用户的年级和大学
	private String province_abbr; //返回说说用户省名缩写
	/**
	 * An int, so it reads 0 until parse or setNewmsg assigns a count.
	 */
	private int newmsg;//返回未读消息总数
	

	
	/**
	 * A JSONException from parse propagates, so no partly built CircleUser is returned to the
	 * caller.
	 */
	public CircleUser(JSONObject json)throws JSONException{
		JsonParseUtils.parse(json, this);
	}
	public CircleUser(){
		
	}
	
	public String getSchool_grade() {
		return school_grade;
	}
	public void setSchool_grade(String school_grade) {
		this.school_grade = school_grade;
	}
	public String getProvince_abbr() {
		return province_abbr;
	}
	public void setProvince_abbr(String province_abbr) {
		this.province_abbr = province_abbr;
	}
	public String getUser_id() {
		return user_id;
	}
	public String getName() {
		return name;
	}
	public String getAvatar_thumb() {
		return avatar_thumb;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getCover() {
		return cover;
	}
	public String getIntro() {
		return intro;
	}
	public int getNewmsg() {
		return newmsg;
	}
	
	/**
	 * Overwrites the count rather than adding to it; e.g. setNewmsg(0) after a total of 5 leaves
	 * 0.
	 */
	public void setNewmsg(int msg){
		this.newmsg = msg;
	}
	public String getUpic() {
		return upic;
	}
	public String getRole() {
		return role;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setAvatar_thumb(String avatar_thumb) {
		this.avatar_thumb = avatar_thumb;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public void setUpic(String upic) {
		this.upic = upic;
	}

}

/*
 * Models one comment on a circle post, with commenter details, the replied-to user and attached
 * photos. The JSON constructor fills scalar fields through JsonParseUtils.parse and then appends
 * pic_items entries as nested Photo objects; the no-argument constructor leaves everything unset
 * for building a comment with setters. The unickname field is read and written through getNicname
 * and setNicname.
 */
package com.garbenor.fangli.modle;

import com.garbenor.core.PicUrlObject;
import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleReview implements Serializable{
	private static final long serialVersionUID = 1L;
	private String uname;//返回评论人
	private String upic;//返回评论人头像
	private String role;//返回说说发布人角色
	private String info;//返回评论内容
	private String common_id;// 返回评论id
	private String time;//   返回评论时间
	private String user_id;//返回登录会员编号
	private String reply_user_id;  //代表被评论的说说人的id
	private String reply_user_name;//代表创建说说的人
	private String unickname;
	private String province_abbr; //省会的缩写
	private String gender; //代表性别
	private String school_grade; //学校和年级显示
	/**
	 * Public and also reachable through getPic_items/setPic_items; it starts empty, so a comment
	 * with no pictures yields an empty list rather than null.
	 */
	public List<Photo> pic_items = new ArrayList<Photo>();
	
	public CircleReview(){}
	
	public CircleReview(JSONObject json)throws JSONException{
		JsonParseUtils.parse(json, this);
		// Photos are read into this class's own nested Photo type, not CircleMood.Photo, although
		// both read the same pic and thumb_pic keys.
		JsonParseUtils.parseArrays(json, pic_items, "pic_items", CircleReview.Photo.class);
	}

	public String getCommon_id() {
		return common_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUpic() {
		return upic;
	}

	public String getRole() {
		return role;
	}

	public String getUname() {
		return uname;
	}

	public String getNicname() {
		return unickname;
	}

	public void setNicname(String nicname) {
		this.unickname = nicname;
	}

	public List<Photo> getPic_items() {
		return pic_items;
	}

	public void setPic_items(List<Photo> pic_items) {
		this.pic_items = pic_items;
	}

	public String getInfo() {
		return info;
	}

	public String getTime() {
		return time;
	}

	public String getReply_user_id() {
		return reply_user_id;
	}
	
	

	public String getReply_user_name() {
		return reply_user_name;
	}

	public void setCommon_id(String common_id) {
		this.common_id = common_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUpic(String upic) {
		this.upic = upic;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setReply_user_id(String reply_user_id) {
		this.reply_user_id = reply_user_id;
	}
	
	

	public void setReply_user_name(String reply_user_name) {
		this.reply_user_name = reply_user_name;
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

	/**
	 * Same shape as CircleMood.Photo: the base is built with null, pic then goes into the
	 * inherited mPicUrl and thumb_pic into its own field, and a missing key leaves that value
	 * unset.
	 */
	public static class Photo extends PicUrlObject{
	private static final long serialVersionUID = 1L;
		private String thumb_pic;
		
		public Photo(JSONObject json)throws JSONException{
			super(null);
			if(json.has("pic"))
				mPicUrl = json.getString("pic");
			if(json.has("thumb_pic"))
				thumb_pic = json.getString("thumb_pic");
		}

		public String getThumb_pic() {
			return thumb_pic;
		}
	}
}

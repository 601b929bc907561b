/*
 * Models one circle post with its author details, praise and comment counters, photos and praise
 * list. The JSON constructor fills scalar fields through JsonParseUtils.parse, then fills photos
 * from pic_items and, only when the key exists, praises from praise_list. The second constructor
 * builds a post from just an id and a JSON array string of photos. Photo and Praise are nested
 * item types, each built from one JSON object.
 */
package com.garbenor.fangli.modle;

import android.text.TextUtils;

import com.garbenor.core.NameObject;
import com.garbenor.core.PicUrlObject;
import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleMood implements Serializable{
	private static final long serialVersionUID = 1L;
	//说说id
	private String id;
	//说说发布人id
	private String user_id;
	//说说发布人角色
	private String role;
	//说说发布人姓名
	private String name;
	//说说发布人头像
	private String avatar_thumb;
	//说说内容文字描述
	private String content;
	//说说发表时间
	private long time;
	//登录会员是否已点赞
		private boolean ispraise;
	//说说点赞个数
	private int praise_num = 0;
	//说说评论个数
	private int comm_num = 0;
	private String type; //学校类型
	private String course_name; //学校名称
	private String uname;
	private String upic;
	private String gender; //性别
	private String nickname; //点赞人的对应昵称
	private String unickname; //评论人的对应昵称
	private String school_grade; //学校和年级
	private String mood_grade; //年级
	private String province_abbr; //省会缩写
	
	/**
	 * Both lists start empty and the constructors append to them in place, so a post without
	 * photos or praises reads as an empty list until a setter replaces it.
	 */
	private List<Photo> photos = new ArrayList<Photo>();
	private List<Praise> praises = new ArrayList<Praise>();
	
	
	public String getProvince_abbr() {
		return province_abbr;
	}

	public void setProvince_abbr(String province_abbr) {
		this.province_abbr = province_abbr;
	}

	public void setSchool_grade(String school_grade) {
		this.school_grade = school_grade;
	}

	public String getSchool_grade() {
		return school_grade;
	}

	public String getMood_grade() {
		return mood_grade;
	}

	public void setMood_grade(String mood_grade) {
		this.mood_grade = mood_grade;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Same effect as setSchool_grade; both write school_grade.
	 */
	public void setSchool_gradeString(String school_grade) {
		this.school_grade = school_grade;
	}

	public CircleMood(JSONObject jsonobjcuser)throws JSONException{
		JsonParseUtils.parse(jsonobjcuser, this);
		// pic_items is handed to parseArrays with no has() check, unlike praise_list below, so how
		// a missing key is treated is decided inside parseArrays.
		JsonParseUtils.parseArrays(jsonobjcuser, photos, "pic_items", CircleMood.Photo.class);
		// praise_list is optional: without it praises stays the empty list from its initializer.
		if(jsonobjcuser.has("praise_list")){
			JsonParseUtils.parseArrays(jsonobjcuser, praises, "praise_list", CircleMood.Praise.class);
		}
	}
	public CircleMood(String id, String pic)throws JSONException{
		this.id = id;
		// Skips parsing when pic is null, empty or the literal "[]", leaving photos empty; e.g.
		// pic = [{"pic":"a"}] yields one Photo whose url is a.
		if(!TextUtils.isEmpty(pic) && !pic.equals("[]")){
			JSONArray jsonarray = new JSONArray(pic);
			for(int i=0;i<jsonarray.length();i++){
				// Each array element must be a JSON object; a string or number element makes this
				// cast throw ClassCastException.
				photos.add(new Photo((JSONObject)jsonarray.opt(i)));
			}
		}
	}
	
	
	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getRole() {
		return role;
	}

	public String getName() {
		return name;
	}

	public String getAvatar_thumb() {
		return avatar_thumb;
	}

	public String getContent() {
		return content;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	
	public List<Praise> getPraises() {
		return praises;
	}

	public long getTime() {
		return time;
	}

	public boolean isIspraise() {
		return ispraise;
	}

	public int getPraise_num() {
		return praise_num;
	}

	public int getComm_num() {
		return comm_num;
	}

	public String getUname() {
		return uname;
	}

	public String getUpic() {
		return upic;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getUnickname() {
		return unickname;
	}

	public void setUnickname(String unickname) {
		this.unickname = unickname;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setAvatar_thumb(String avatar_thumb) {
		this.avatar_thumb = avatar_thumb;
	}

	public void setUpic(String upic) {
		this.upic = upic;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setIspraise(boolean ispraise) {
		this.ispraise = ispraise;
	}

	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}

	public void setComm_num(int comm_num) {
		this.comm_num = comm_num;
	}


	public void setPraises(List<Praise> praises) {
		this.praises = praises;
	}


	/**
	 * One post image: the base is constructed with null and the full picture url is then written
	 * into the inherited mPicUrl, the thumbnail into thumb_pic; each stays unset when its key is
	 * absent.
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
	
	/**
	 * One praising user, identified by the id given to NameObject; mName, avatar_thumb, nickname
	 * and unickname are not declared here, so they are inherited fields.
	 */
	public static class Praise extends NameObject{
		private static final long serialVersionUID = 1L;
		public Praise(String id, String name,String avatar_thumb) {
			super(id);
			this.mName = name;
			this.avatar_thumb = avatar_thumb;
		}
		
		public Praise(String id) {
			super(id);
		}
		
		public Praise(JSONObject json)throws JSONException{
			// user_id is required, since getString throws JSONException when it is missing; every
			// other key is checked with has() first and is optional.
			super(json.getString("user_id"));
			if(json.has("uname"))
				this.mName = json.getString("uname");
			if(json.has("unickname"))
				this.unickname = json.getString("unickname");
			if(json.has("nickname"))
				this.nickname = json.getString("nickname");
			if(json.has("avatar_thumb"))
				this.avatar_thumb = json.getString("avatar_thumb");
		}
	}
}

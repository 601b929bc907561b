/*
 * Parses one collected entry whose fields depend on a type code. The constructor reads collect_id,
 * avatar_thumb, name, nickname and time whenever present, and reads other keys only for type codes
 * "1" to "5". Type "5" also prefixes data with a string resource. The status, extra and holder
 * fields are never read from JSON and are set only through their setters.
 */
package com.garbenor.fangli.modle;

import com.garbenor.core.XApplication;
import com.garbenor.fangli.activity.MyCollectionActivity;
import com.garbenor.fanglijy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionItem {
	private String collect_id;
	private String type;
	private String name;
	private String nickname;
	private String data;
	private String time;
	private String user_id;
	private String avatar_thumb;
	private String role;
	
	private String radiotime;
	private String videopic;
	
	private String notice_id;
	
	private String thumb_pic;
	
	private String extra;
	
	/**
	 * Not read from JSON; starts at 0 and changes only through setStatus.
	 */
	private int status;//删除状态
	
	/**
	 * Not part of the JSON; holds whatever MyCollectionActivity.MyViewHolder the caller attaches
	 * through setHolder.
	 */
	private MyCollectionActivity.MyViewHolder holder;
	
	public CollectionItem(JSONObject json)throws JSONException{
		if(json.has("collect_id"))
			collect_id = json.getString("collect_id");
		if(json.has("type")){
			type = json.getString("type");
			// Types 1 to 4 share user_id, role and data; any other type code, or a missing type
			// key, leaves them null.
			if("1".equals(type)||"2".equals(type)||"3".equals(type)||"4".equals(type)){
				if(json.has("user_id"))
					user_id = json.getString("user_id");
				if(json.has("role"))
					role = json.getString("role");
				if(json.has("data"))
					data = json.getString("data");
			}
			// Each extra field belongs to one type: thumb_pic for 2, radiotime for 3, videopic for
			// 4. E.g. type "3" with a thumb_pic key in the JSON still leaves thumb_pic null.
			if("2".equals(type)&&json.has("thumb_pic"))
				thumb_pic = json.getString("thumb_pic");
			if("3".equals(type)&&json.has("radiotime"))
				radiotime = json.getString("radiotime");
			if("4".equals(type)&&json.has("videopic"))
				videopic = json.getString("videopic");
			// Type 5 reads notice_id and thumb_pic but never user_id or role.
			if("5".equals(type)){
				if(json.has("notice_id"))
					notice_id = json.getString("notice_id");
				if(json.has("thumb_pic"))
					thumb_pic = json.getString("thumb_pic");
				// data is stored as the notification_mao string followed by the raw value, so
				// getData for type 5 returns the joined text and setData replaces the whole
				// string.
				if(json.has("data"))
					data = XApplication.getApplication().getString(R.string.notification_mao)+json.getString("data");
			}
		}
		// These keys are read for every type, including unknown codes and a missing type.
		if(json.has("avatar_thumb"))
			avatar_thumb = json.getString("avatar_thumb");
		if(json.has("name"))
			name = json.getString("name");
		if(json.has("nickname"))
			nickname = json.getString("nickname");
		if(json.has("time"))
			time = json.getString("time");
		
	}

	public String getCollect_id() {
		return collect_id;
	}

	public void setCollect_id(String collect_id) {
		this.collect_id = collect_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getAvatar_thumb() {
		return avatar_thumb;
	}

	public void setAvatar_thumb(String avatar_thumb) {
		this.avatar_thumb = avatar_thumb;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRadiotime() {
		return radiotime;
	}

	public void setRadiotime(String radiotime) {
		this.radiotime = radiotime;
	}

	public String getVideopic() {
		return videopic;
	}

	public void setVideopic(String videopic) {
		this.videopic = videopic;
	}

	public String getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}

	public String getThumb_pic() {
		return thumb_pic;
	}

	public void setThumb_pic(String thumb_pic) {
		this.thumb_pic = thumb_pic;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public MyCollectionActivity.MyViewHolder getHolder() {
		return holder;
	}

	public void setHolder(MyCollectionActivity.MyViewHolder holder) {
		this.holder = holder;
	}

}

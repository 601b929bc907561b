/*
 * Holds one circle message entry as string fields that JsonParseUtils.parse fills from a JSON
 * object in the constructor. Only content, school_grade, gender, province_abbr, moment_id,
 * mood_type and unickname have setters, so user_id, uname, upic, role, info, time and pic can be
 * read but not changed through this class.
 */
package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleMessage implements Serializable{
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
		private String content;// 返回消息内容
		private String uname; //返回用户名
		private String upic; //返回用户头像
		private String time;//   返回发表时间
		private String user_id; //返回用户编号
		private String info;//   返回消息气泡提示内容
		private String role;//   返回用户角色
		private String moment_id; //返回说说id
		private String mood_type;//   消息类型
		private String pic; //返回图片
		private String unickname; //返回说说人昵称
		private String school_grade; //返回说说人大学和专业
		private String gender; //返回说说人性别
		private String province_abbr; //返回说说人省会缩写
		public String getSchool_grade() {
			return school_grade;
		}

		public void setSchool_grade(String school_grade) {
			this.school_grade = school_grade;
		}

		// 构造方法
		public CircleMessage(JSONObject jsonobjcuser)throws JSONException{
			// The constructor assigns no field itself: JsonParseUtils.parse is handed only the
			// JSON and this object and does all filling, and any JSONException it throws leaves
			// the constructor, so no instance is returned.
			JsonParseUtils.parse(jsonobjcuser, this);
		}
		

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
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

		public void setMoment_id(String moment_id) {
			this.moment_id = moment_id;
		}

		public void setProvince_abbr(String province_abbr) {
			this.province_abbr = province_abbr;
		}

		public String getMoment_id() {
			return moment_id;
		}

		public String getUser_id() {
			return user_id;
		}

		public String getUname() {
			return uname;
		}

		public String getMood_type() {
			return mood_type;
		}

		public void setMood_type(String mood_type) {
			this.mood_type = mood_type;
		}

		public String getUnickname() {
			return unickname;
		}

		public void setUnickname(String unickname) {
			this.unickname = unickname;
		}

		public String getUpic() {
			return upic;
		}

		public String getRole() {
			return role;
		}

		public String getInfo() {
			return info;
		}

		public String getTime() {
			return time;
		}

		public String getPic() {
			return pic;
		}

		
		
	
}

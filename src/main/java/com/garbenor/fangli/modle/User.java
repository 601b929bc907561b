/*
 * Holds one user's profile as strings that start as "" plus a list of picture URLs. One
 * constructor makes a user known only by id; the other fills the fields from a JSON object through
 * JsonParseUtils.parse and then copies the "dynamic" array. Most fields have a getter and a
 * setter, so screens can edit a profile in place. Because the class is Serializable, every field
 * added here must itself be serializable.
 */
package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料。Field names equal the JSON keys of /start/userlogin, /user/data and /user/Search
 * items; "dynamic" is an array of picture URLs. Strings default to "" so callers can compare
 * them without a null check.
 */
public class User implements Serializable {
	/**
	 * Kept fixed, so serialized Users stay readable after compatible field changes; removing or
	 * retyping a field still breaks older serialized data.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each string starts as "", so a User built from an id alone has "" rather than null in every
	 * other field.
	 */
	private String user_id = "";
	private String name = "";
	private String nickname = "";
	private String avatar = "";
	private String avatar_thumb = "";
	private String gender = "";
	private String intro = "";
	private String cover = "";
	private String role = "";
	private String bindphone = "";
	private String birthday = "";
	private String email = "";
	private String tags = "";
	private String province_id = "";
	private String province_name = "";
	private String city_id = "";
	private String city_name = "";
	private String area_id = "";
	private String area_name = "";
	private String school_id = "";
	private String school_name = "";
	private String school_grade_id = "";
	private String school_grade_name = "";
	private String grade_id = "";
	private String grade_name = "";
	private String course_id = "";
	private String course_name = "";
	/**
	 * Created here, so the list is never null, even when "dynamic" is absent or the id-only
	 * constructor is used.
	 */
	private List<String> dynamic = new ArrayList<String>();

	/**
	 * Builds a placeholder user that knows only its id; nothing is loaded.
	 */
	public User(String id) {
		this.user_id = id;
	}

	/**
	 * JsonParseUtils.parse runs first, then each element of "dynamic" is read as a string and
	 * appended in order; a "dynamic" value that is not an array makes getJSONArray throw
	 * JSONException.
	 */
	public User(JSONObject jo) throws JSONException {
		JsonParseUtils.parse(jo, this);
		if (jo.has("dynamic")) {
			JSONArray ja = jo.getJSONArray("dynamic");
			for (int i = 0; i < ja.length(); i++) {
				dynamic.add(ja.getString(i));
			}
		}
	}

	/**
	 * getId and getUserid return the same user id.
	 */
	public String getId() {
		return user_id;
	}

	public String getUserid() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickname;
	}

	public void setNickName(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * Cover has no setter, so only the JSON constructor sets it.
	 */
	public String getCover() {
		return cover;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getBindphone() {
		return bindphone;
	}

	public void setBindphone(String bindphone) {
		this.bindphone = bindphone;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public String getSchool_grade_id() {
		return school_grade_id;
	}

	public void setSchool_grade_id(String school_grade_id) {
		this.school_grade_id = school_grade_id;
	}

	public void setSchool_grade_name(String school_grade_name) {
		this.school_grade_name = school_grade_name;
	}

	public String getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	public String getGrade_name() {
		return grade_name;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	public String getCourse_id() {
		return course_id;
	}

	/**
	 * course_id and course_name have no setters, so only the JSON constructor sets them.
	 */
	public String getCourse_name() {
		return course_name;
	}

	/**
	 * Picture URLs of the user's latest moods.
	 */
	public List<String> getDynamic() {
		// The field itself is returned, so a caller that changes the list changes this User.
		return dynamic;
	}
}

/*
 * Serializable detail record whose private fields are filled only by JsonParseUtils.parse in the
 * constructor. The fields are read through getters, and there are no setters.
 */
package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCoursewareDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String  id;
	private String  name;
	private String  course_name;
	private String  color;
	private String  pic;
	private String  video;
	private String  time;
	private String  knowledge;
	/**
	 * Holds 0 by Java default if parse leaves it unset.
	 */
	private int  is_store ;//0:未收藏  1： 已收藏	
	
	public VideoCoursewareDetail(JSONObject jo)
			throws JSONException {
JsonParseUtils.parse(jo, this);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getColor() {
		return color;
	}

	public String getPic() {
		return pic;
	}

	public String getVideo() {
		return video;
	}

	public String getTime() {
		return time;
	}

	public String getKnowledge() {
		return knowledge;
	}

	/**
	 * Returns the raw int, so callers compare it to 0 or 1 themselves.
	 */
	public int getIs_store() {
		return is_store;
	}
	
}

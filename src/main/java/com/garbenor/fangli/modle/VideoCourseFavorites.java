/*
 * Serializable favorite entry whose private fields are filled only by JsonParseUtils.parse in the
 * constructor. The fields are exposed through getters and have no setters.
 */
package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCourseFavorites  implements Serializable{

	private static final long serialVersionUID = 1L;

	private String id;
	private String courseware_id;
	private String name;
	private String thumbpic;
	private String time;
	private String class_name;
	private String color;
	
	/**
	 * Any field that parse does not fill keeps its Java default of null.
	 */
	public VideoCourseFavorites(JSONObject jo)
			throws JSONException {
JsonParseUtils.parse(jo, this);	
	}

	public String getId() {
		return id;
	}

	public String getCourseware_id() {
		return courseware_id;
	}

	public String getName() {
		return name;
	}

	public String getThumbpic() {
		return thumbpic;
	}

	public String getTime() {
		return time;
	}

	public String getClass_name() {
		return class_name;
	}

	public String getColor() {
		return color;
	}
	
	
}

package com.garbenor.fangli.modle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科目：an item of "course_items", e.g. {"id":"2","name":"语文"}. Also used for the grade, subject
 * and type picked when posting.
 */
public class CourseItem {

	private String id = "";
	private String name = "";

	public CourseItem() {
	}

	/**
	 * The "all courses" entry put before the server's courses: an empty id, so a query with it
	 * is not narrowed to one course.
	 */
	public CourseItem(Context context) {
		this.name = "全部";
	}

	public CourseItem(JSONObject jo) throws JSONException {
		if (jo.has("id")) {
			id = jo.getString("id");
		}
		if (jo.has("name")) {
			name = jo.getString("name");
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

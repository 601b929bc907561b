/*
 * One course category, such as {"class_id":"2","name":"语文"}, whose fields come from handing the
 * JSON object and this to JsonParseUtils.parse.
 */
package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

// 课程分类
public class CourseClass implements Serializable {

	private static final long serialVersionUID = 1L;

	/*
	 * { "class_id" : "2", "name" : "语文" },
	 */
	private String class_id;
	private String name;

	
	public CourseClass(JSONObject j) {
		JsonParseUtils.parse(j, this);
	}


	public String getClass_id() {
		return class_id;
	}

	public String getName() {
		return name;
	}
}

/*
 * Serializable page of one class's items. It holds the class id and name, paging fields hasmore
 * and offset, and a list of ClassItem entries. One constructor takes id and name with an empty
 * list, and the other fills everything from JSON. Each ClassItem reads a required "id" and
 * optional keys, while knowledge and time come only from setters.
 */
package com.garbenor.fangli.modle;

import com.garbenor.core.PicUrlObject;
import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCourseware  implements Serializable{

	private static final long serialVersionUID = 1L;

	private String class_id;
	private String class_name;
	/**
	 * Set only by JSON parsing; otherwise false and 0.
	 */
	private boolean hasmore;
	private int offset;
	private List<ClassItem> classItems ;
	
	/**
	 * hasmore stays false and offset 0, and the list starts empty for callers to add to.
	 */
	public VideoCourseware(String class_id, String class_name) {
		this.class_id = class_id;
		this.class_name = class_name;
		classItems = new ArrayList<ClassItem>();
	}

	public VideoCourseware(JSONObject jo)
			throws JSONException {
		// Created before parsing because parseArrays receives it as the destination for the
		// entries under "list".
		classItems = new ArrayList<ClassItem>();
		JsonParseUtils.parse(jo, this);
		JsonParseUtils.parseArrays(jo, classItems,"list", ClassItem.class);
	}

	public String getClass_id() {
		return class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public boolean isHasmore() {
		return hasmore;
	}

	public int getOffset() {
		return offset;
	}

	public List<ClassItem> getClassItems() {
		return classItems;
	}

	/**
	 * Each field is taken from JSON only when its key is present and otherwise stays null.
	 */
	public static class ClassItem extends PicUrlObject {

		private static final long serialVersionUID = 1L;
		private String knowledge;//字段备用
		private String time;
		private String  thumbpic;
		private String  school_grade;
		private String  video_from;
		private String  hits;
		private String likes;
		private String  video_duration;
		private String  course_name;
		private String  create_time;
		
		
		
		
		public ClassItem(JSONObject jo)
				throws JSONException {
			// getString throws JSONException when "id" is absent, so this constructor fails.
			super(jo.getString("id"));
			
			if (jo.has("name")) {
				// mName is inherited from PicUrlObject.
				mName = jo.getString("name");
			}
			
			if (jo.has("thumbpic")) {
				thumbpic = jo.getString("thumbpic");
			}
			
			if (jo.has("school_grade")) {
				school_grade = jo.getString("school_grade");
			}
			
			if (jo.has("video_from")) {
				video_from =jo.getString("video_from");
			}
			
			if (jo.has("hits")) {
				hits =jo.getString("hits");
			}
			
			if (jo.has("likes")) {
				likes= jo.getString("likes");
			}
			
			if (jo.has("video_duration")) {
				video_duration = jo.getString("video_duration");
			}
			
			if (jo.has("course_name")) {
				course_name= jo.getString("course_name");
			}
			
			if (jo.has("create_time")) {
				// Kept as a string here, unlike the long create_time in Http_video_list_more_item.
				create_time =  jo.getString("create_time");
			}
			
		}

		public String getThumbpic() {
			return thumbpic;
		}

		/**
		 * The constructor never reads knowledge or time, so they stay null until their setters are
		 * called.
		 */
		public String getKnowledge() {
			return knowledge;
		}

		public String getTime() {
			return time;
		}

		public String getSchool_grade() {
			return school_grade;
		}

		public void setSchool_grade(String school_grade) {
			this.school_grade = school_grade;
		}
		
		public String getCourse_name() {
			return course_name;
		}

		

		public String getLikes() {
			return likes;
		}

		public void setLikes(String likes) {
			this.likes = likes;
		}

		public void setCourse_name(String course_name) {
			this.course_name = course_name;
		}

		public String getVideo_from() {
			return video_from;
		}

		public void setVideo_from(String video_from) {
			this.video_from = video_from;
		}

		public String getHits() {
			return hits;
		}

		public void setHits(String hits) {
			this.hits = hits;
		}

		public String getVideo_duration() {
			return video_duration;
		}

		public void setVideo_duration(String video_duration) {
			this.video_duration = video_duration;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public void setThumbpic(String thumbpic) {
			this.thumbpic = thumbpic;
		}

		public void setKnowledge(String knowledge) {
			this.knowledge = knowledge;
		}

		public void setTime(String time) {
			this.time = time;
		}
		
	}
	
	
}

/*
 * Holds one homework post with its pictures and first page of comments, or a post being composed.
 * The JSON constructor fills the scalar fields through JsonParseUtils.parse, then normalises
 * audiotime and builds the picture and comment lists. The empty constructor plus the setters serve
 * a new post, whose course, grade and type ids start as null.
 */
package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业详情: the reply of /seatwork/det, i.e. the keys of a work item plus grade_name, the first
 * page of "comment_items" with hasmore and offset. Also holds a new post (course, grade, type,
 * title, content, is_know, audio length) until it is uploaded.
 */
public class WorkItemDetail {

	private String id = "";
	private String title = "";
	private String course = "";
	private String color = "";
	private String is_know = "";
	private String content = "";
	private String audio = "";
	/**
	 * Defaults to "0", and the JSON constructor restores "0" after parsing, so neither constructor
	 * leaves an empty value for callers that parse it as a number.
	 */
	private String audiotime = "0";
	private String time = "";
	/**
	 * grade_name and the three id fields below default to null, unlike the string fields above.
	 */
	private String grade_name;
	private boolean hasmore;
	private String offset = "0";
	private String course_id;
	private String grade_id;
	private String type_id;
	private ArrayList<PicUrl> piclist = new ArrayList<PicUrl>();
	private ArrayList<WorkCommentItem> comlist = new ArrayList<WorkCommentItem>();

	public WorkItemDetail() {
	}

	public WorkItemDetail(JSONObject jo) throws JSONException {
		JsonParseUtils.parse(jo, this);
		// A missing, empty or literal "null" audiotime becomes "0"; for example
		// {"audiotime":"null"} reads back as "0" from getAudioTime.
		if (audiotime == null || audiotime.equals("") || audiotime.equals("null")) {
			audiotime = "0";
		}
		// Each pic_items object becomes a PicUrl and each comment_items object a WorkCommentItem,
		// in array order; an absent key leaves that list empty, and a value that is not an array
		// throws JSONException.
		if (jo.has("pic_items")) {
			JSONArray ja = jo.getJSONArray("pic_items");
			for (int i = 0; i < ja.length(); i++) {
				piclist.add(new PicUrl(ja.getJSONObject(i)));
			}
		}
		if (jo.has("comment_items")) {
			JSONArray ja = jo.getJSONArray("comment_items");
			for (int i = 0; i < ja.length(); i++) {
				comlist.add(new WorkCommentItem(ja.getJSONObject(i)));
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCourse() {
		return course;
	}

	public String getColor() {
		return color;
	}

	public String getIs_know() {
		return is_know;
	}

	public void setIs_know(String is_know) {
		this.is_know = is_know;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAudio() {
		return audio;
	}

	public String getAudioTime() {
		return audiotime;
	}

	public void setAudioTime(String audioTime) {
		this.audiotime = audioTime;
	}

	/**
	 * Post time in seconds, as a decimal string.
	 */
	public String getTime() {
		return time;
	}

	public String getGrade_name() {
		return grade_name;
	}

	public boolean getHasmore() {
		return hasmore;
	}

	/**
	 * The offset to send for the next page of comments.
	 */
	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String getCourseId() {
		return course_id;
	}

	public void setCourseId(String courseId) {
		this.course_id = courseId;
	}

	public String getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public ArrayList<PicUrl> getPiclist() {
		return piclist;
	}

	public ArrayList<WorkCommentItem> getComlist() {
		return comlist;
	}
}

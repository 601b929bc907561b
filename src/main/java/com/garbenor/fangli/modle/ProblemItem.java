package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习笔记（问题）: an item of /problem (the keys of a work item) and the reply of /problem/det,
 * which adds the first page of "comment_items" with hasmore and offset, and seatwork_id, the id
 * its comments are kept under (they are fetched with /seatwork/moredet).
 */
public class ProblemItem {

	private String id = "";
	private String title = "";
	private String course = "";
	private String color = "";
	private String is_know = "";
	private String content = "";
	private String audio = "";
	private String audiotime = "0";
	private String time = "";
	private String seatwork_id = "";
	private boolean hasmore;
	private String offset = "0";
	private ArrayList<PicUrl> piclist = new ArrayList<PicUrl>();
	private ArrayList<WorkCommentItem> comlist = new ArrayList<WorkCommentItem>();

	public ProblemItem() {
	}

	public ProblemItem(JSONObject jo) throws JSONException {
		JsonParseUtils.parse(jo, this);
		if (audiotime == null || audiotime.equals("") || audiotime.equals("null")) {
			audiotime = "0";
		}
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

	public String getAudio() {
		return audio;
	}

	public String getAudioTime() {
		return audiotime;
	}

	/**
	 * Post time in seconds, as a decimal string.
	 */
	public String getTime() {
		return time;
	}

	public String getSeatWorkId() {
		return seatwork_id;
	}

	public boolean isHasmore() {
		return hasmore;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public ArrayList<PicUrl> getPiclist() {
		return piclist;
	}

	public ArrayList<WorkCommentItem> getComlist() {
		return comlist;
	}
}

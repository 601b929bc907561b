package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业/问题的评论: an item of "comment_items". Field names equal the JSON keys: uid and uname are
 * the commenter, reply_id and reply_uname the user replied to, audiotime the audio length in
 * seconds, time the post time in seconds. For a comment being sent the caller fills workId,
 * content, replyUserId and puts the audio length in time.
 */
public class WorkCommentItem {

	private String workId;
	private String uid = "";
	private String uname = "";
	private String role = "";
	private String content = "";
	private String audio = "";
	private String audiotime = "0";
	private String time = "";
	private String reply_id;
	private String reply_uname;
	private List<PicUrl> piclist = new ArrayList<PicUrl>();

	public WorkCommentItem() {
	}

	public WorkCommentItem(JSONObject jo) throws JSONException {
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
	}

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public String getUserId() {
		return uid;
	}

	public String getUserName() {
		return uname;
	}

	public String getRole() {
		return role;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReplyUserId() {
		return reply_id;
	}

	public void setReplyUserId(String replyUserId) {
		this.reply_id = replyUserId;
	}

	public String getReplyUserName() {
		return reply_uname;
	}

	public List<PicUrl> getPiclist() {
		return piclist;
	}
}

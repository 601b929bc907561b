// Stand-in for the maker's chat framework class com.garbenor.im.XMessage: one chat message, stored in the
// message database and sent through the relay as its JSON encoding.
package com.garbenor.im;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

public class XMessage {

	public static final int STATE_SENDING = 0;
	public static final int STATE_SENT = 1;
	public static final int STATE_FAIL = 2;

	private final String mId;
	private final int mType;
	private int mFromType;
	private String mOtherSideId;
	private String mOtherSideName;
	private String mUserId;
	private String mUserName;
	private boolean mFromSelf;
	private long mSendTime;
	private int mSendState = STATE_SENT;
	private String mContent;
	private String[] mLocation;
	private String mPhotoFilePath;
	private String mPhotoDownloadUrl;
	private String mThumbPhotoDownloadUrl;
	private String mVoiceFilePath;
	private String mVoiceDownloadUrl;
	private int mVoiceSeconds;
	private String mVideoFilePath;
	private String mVideoDownloadUrl;
	private String mVideoThumbDownloadUrl;
	private int mVideoSeconds;
	private Serializable mExtObj;

	/** type: 1 text, 2 voice, 3 photo, 4 video, 6 location (the app adds its own, e.g. 11). */
	public XMessage(String id, int type) {
		mId = id;
		mType = type;
	}

	public static String buildMessageId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public String getId() {
		return mId;
	}

	public int getType() {
		return mType;
	}

	/** 1 single chat, 2 group, 3 organisation, 4 friend requests. */
	public int getFromType() {
		return mFromType;
	}

	public void setFromType(int fromType) {
		mFromType = fromType;
	}

	/** The chat this message belongs to: the partner's id, the group's id or a system chat id. */
	public String getOtherSideId() {
		return mOtherSideId;
	}

	public void setOtherSideId(String id) {
		mOtherSideId = id;
	}

	public String getOtherSideName() {
		return mOtherSideName;
	}

	public void setOtherSideName(String name) {
		mOtherSideName = name;
	}

	/** The sender. */
	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String id) {
		mUserId = id;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String name) {
		mUserName = name;
	}

	public boolean isFromSelf() {
		return mFromSelf;
	}

	public void setFromSelf(boolean b) {
		mFromSelf = b;
	}

	public long getSendTime() {
		return mSendTime;
	}

	public void setSendTime(long time) {
		mSendTime = time;
	}

	public int getSendState() {
		return mSendState;
	}

	public void setSendState(int state) {
		mSendState = state;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	/** [0] latitude, [1] longitude, or null. */
	public String[] getLocation() {
		return mLocation;
	}

	public void setLocation(double lat, double lng) {
		mLocation = new String[]{String.valueOf(lat), String.valueOf(lng)};
	}

	public String getPhotoFilePath() {
		return mPhotoFilePath;
	}

	public void setPhotoFilePath(String path) {
		mPhotoFilePath = path;
	}

	public String getPhotoDownloadUrl() {
		return mPhotoDownloadUrl;
	}

	public void setPhotoDownloadUrl(String url) {
		mPhotoDownloadUrl = url;
	}

	public String getThumbPhotoDownloadUrl() {
		return mThumbPhotoDownloadUrl;
	}

	public void setThumbPhotoDownloadUrl(String url) {
		mThumbPhotoDownloadUrl = url;
	}

	public String getVoiceFilePath() {
		return mVoiceFilePath;
	}

	public void setVoiceFilePath(String path) {
		mVoiceFilePath = path;
	}

	public String getVoiceDownloadUrl() {
		return mVoiceDownloadUrl;
	}

	public void setVoiceDownloadUrl(String url) {
		mVoiceDownloadUrl = url;
	}

	public int getVoiceSeconds() {
		return mVoiceSeconds;
	}

	public void setVoiceSeconds(int seconds) {
		mVoiceSeconds = seconds;
	}

	public String getVideoFilePath() {
		return mVideoFilePath;
	}

	public void setVideoFilePath(String path) {
		mVideoFilePath = path;
	}

	/** Where the video's thumbnail belongs; the sender writes it, the receiver downloads it there. */
	public String getVideoThumbFilePath() {
		return IMFilePathManager.getInstance().getMessageFolderPath(mOtherSideId)
				+ File.separator + "video" + File.separator + mId + "thumb.jpg";
	}

	public String getVideoDownloadUrl() {
		return mVideoDownloadUrl;
	}

	public void setVideoDownloadUrl(String url) {
		mVideoDownloadUrl = url;
	}

	public String getVideoThumbDownloadUrl() {
		return mVideoThumbDownloadUrl;
	}

	public void setVideoThumbDownloadUrl(String url) {
		mVideoThumbDownloadUrl = url;
	}

	public int getVideoSeconds() {
		return mVideoSeconds;
	}

	public void setVideoSeconds(int seconds) {
		mVideoSeconds = seconds;
	}

	public Object getExtObj() {
		return mExtObj;
	}

	public void setExtObj(Serializable obj) {
		mExtObj = obj;
	}

	/** Stores the message as it is now (content, state, ext object) in the message database. */
	public void updateDB() {
		IMKernel.getInstance().getDB().saveMessage(this);
	}

	/**
	 * The JSON encoding. bLocal adds what only this device knows (file paths, side, send state); the
	 * relay gets the encoding without them.
	 */
	public JSONObject toJson(boolean bLocal) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", mId).put("type", mType).put("fromType", mFromType).put("userId", mUserId)
				.put("userName", mUserName).put("time", mSendTime).put("content", mContent)
				.put("photoUrl", mPhotoDownloadUrl).put("thumbUrl", mThumbPhotoDownloadUrl)
				.put("voiceUrl", mVoiceDownloadUrl).put("voiceSec", mVoiceSeconds)
				.put("videoUrl", mVideoDownloadUrl).put("videoThumbUrl", mVideoThumbDownloadUrl)
				.put("videoSec", mVideoSeconds);
			if (mLocation != null) {
				jo.put("lat", mLocation[0]).put("lng", mLocation[1]);
			}
			if (mFromType != 1) {
				// a group's name travels with its messages, so receivers can name the chat
				jo.put("chatName", mOtherSideName);
			}
			if (bLocal) {
				jo.put("otherSideId", mOtherSideId).put("otherSideName", mOtherSideName)
					.put("fromSelf", mFromSelf).put("state", mSendState)
					.put("photoPath", mPhotoFilePath).put("voicePath", mVoiceFilePath)
					.put("videoPath", mVideoFilePath);
			}
			onWriteJson(jo);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return jo;
	}

	/** Reads what toJson wrote. */
	public void readJson(JSONObject jo) {
		mFromType = jo.optInt("fromType", mFromType);
		mUserId = jo.optString("userId", null);
		mUserName = jo.optString("userName", null);
		mSendTime = jo.optLong("time");
		mContent = jo.optString("content", null);
		mPhotoDownloadUrl = jo.optString("photoUrl", null);
		mThumbPhotoDownloadUrl = jo.optString("thumbUrl", null);
		mVoiceDownloadUrl = jo.optString("voiceUrl", null);
		mVoiceSeconds = jo.optInt("voiceSec");
		mVideoDownloadUrl = jo.optString("videoUrl", null);
		mVideoThumbDownloadUrl = jo.optString("videoThumbUrl", null);
		mVideoSeconds = jo.optInt("videoSec");
		if (jo.has("lat")) {
			mLocation = new String[]{jo.optString("lat"), jo.optString("lng")};
		}
		mOtherSideName = jo.optString("chatName", null);
		if (jo.has("otherSideId")) {
			mOtherSideId = jo.optString("otherSideId", null);
			mOtherSideName = jo.optString("otherSideName", null);
			mFromSelf = jo.optBoolean("fromSelf");
			mSendState = jo.optInt("state", STATE_SENT);
			mPhotoFilePath = jo.optString("photoPath", null);
			mVoiceFilePath = jo.optString("voicePath", null);
			mVideoFilePath = jo.optString("videoPath", null);
		}
		onReadJson(jo);
	}

	/** Hooks for subclasses that keep fields of their own. */
	protected void onWriteJson(JSONObject jo) throws JSONException {
	}

	protected void onReadJson(JSONObject jo) {
	}
}

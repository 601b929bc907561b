// Stand-in for the maker's chat framework class com.garbenor.im.RecentChat: one row of the recent-chat list.
package com.garbenor.im;

public class RecentChat {

	private final String mId;
	private String mName;
	private String mContent;
	private long mTime;
	private int mUnreadMessageCount;
	private final int mActivityType;
	private int mLocalAvatar;
	private Object mExtraObj;

	/** activityType opens the chat through ActivityType (1 single, 2 group, 3 organisation ...). */
	public RecentChat(String id, String name, int activityType) {
		mId = id;
		mName = name;
		mActivityType = activityType;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public int getUnreadMessageCount() {
		return mUnreadMessageCount;
	}

	public void setUnreadMessageCount(int count) {
		mUnreadMessageCount = count;
	}

	public int getActivityType() {
		return mActivityType;
	}

	/** True when the row's picture is a local one (LocalAvatar code) instead of the partner's avatar. */
	public boolean isLocalAvatar() {
		return mLocalAvatar != 0;
	}

	public int getLocalAvatar() {
		return mLocalAvatar;
	}

	public void setLocalAvatar(int code) {
		mLocalAvatar = code;
	}

	public Object getExtraObj() {
		return mExtraObj;
	}

	public void setExtraObj(Object obj) {
		mExtraObj = obj;
	}
}

// Stand-in for the maker's framework class com.garbenor.core.NameObject, written from the app's calls.
// An id with a name; subclasses fill the nickname and avatar fields.
package com.garbenor.core;

import java.io.Serializable;

public class NameObject implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String mId;
	protected String mName;
	protected String nickname;
	protected String unickname;
	protected String avatar_thumb;

	public NameObject(String id) {
		mId = id;
	}

	public NameObject(String id, String name) {
		mId = id;
		mName = name;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getNickName() {
		return nickname;
	}

	public void setNickName(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar_thumb() {
		return avatar_thumb;
	}

	public void setAvatar_thumb(String avatar_thumb) {
		this.avatar_thumb = avatar_thumb;
	}
}

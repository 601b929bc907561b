// Stand-in for the maker's chat framework class com.garbenor.im.IMContact: a group member.
package com.garbenor.im;

public class IMContact {

	private final String mId;
	private final String mName;

	public IMContact(String id, String name) {
		mId = id;
		mName = name;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
}

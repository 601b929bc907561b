// Stand-in for the maker's chat framework class com.garbenor.im.IMGroup: a chat group with its members and their roles.
package com.garbenor.im;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMGroup {

	private final String mId;
	private final String mName;
	private final List<IMContact> mMembers = new ArrayList<IMContact>();
	private final Map<String, String> mRoles = new HashMap<String, String>();

	public IMGroup(String id, String name) {
		mId = id;
		mName = name;
	}

	void addMember(IMContact c, String role) {
		mMembers.add(c);
		mRoles.put(c.getId(), role);
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public List<IMContact> getMembers() {
		return mMembers;
	}

	/** "1" for the group's administrator; null for someone who is not a member. */
	public String getMemberRole(String userId) {
		return mRoles.get(userId);
	}
}

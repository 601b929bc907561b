// Stand-in for the maker's chat framework class com.garbenor.im.VerifyType: who may add the user as a friend.
package com.garbenor.im;

public enum VerifyType {
	TYPE_NONE("NONE"), TYPE_AUTH("AUTH"), TYPE_FORBID("FORBID");

	final String mRelayName;

	VerifyType(String relayName) {
		mRelayName = relayName;
	}

	static VerifyType fromRelayName(String name) {
		for (VerifyType t : values()) {
			if (t.mRelayName.equals(name)) {
				return t;
			}
		}
		return TYPE_NONE;
	}
}

// Stand-in for the maker's chat framework class com.garbenor.im.ui.LocalAvatar: pictures of recent-chat rows
// that show a local picture instead of a user's avatar.
package com.garbenor.im.ui;

import java.util.HashMap;
import java.util.Map;

public class LocalAvatar {

	private static final Map<Integer, Integer> sResIds = new HashMap<Integer, Integer>();

	public static void registerAvatarResId(int code, int resId) {
		sResIds.put(code, resId);
	}

	/** Throws IllegalArgumentException for a code nobody registered. */
	public static int getAvatarResId(int code) {
		Integer resId = sResIds.get(code);
		if (resId == null) {
			throw new IllegalArgumentException("no local avatar " + code);
		}
		return resId;
	}
}

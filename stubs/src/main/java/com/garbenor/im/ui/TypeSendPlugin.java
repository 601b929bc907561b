// Stand-in for the maker's chat framework class com.garbenor.im.ui.TypeSendPlugin: the built-in plugins the
// chat screen handles itself: TYPE_PICTURE picks a picture from the album, TYPE_SHOOT takes a photo or a video.
package com.garbenor.im.ui;

public class TypeSendPlugin extends SendPlugin {

	public static final int TYPE_PICTURE = 1;
	public static final int TYPE_SHOOT = 4;

	private final int mType;

	public TypeSendPlugin(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}
}

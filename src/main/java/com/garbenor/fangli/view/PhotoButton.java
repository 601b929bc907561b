package com.garbenor.fangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A photo slot of the mood editor: an ImageView that remembers whether it holds a photo and the
 * photo's file path.
 */
public class PhotoButton extends ImageView {
	private boolean mHasPhoto;
	private String mPath;

	public PhotoButton(Context context) {
		super(context);
	}

	public PhotoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isHasPhoto() {
		return mHasPhoto;
	}

	public void setHasPhoto(boolean hasPhoto) {
		mHasPhoto = hasPhoto;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mPath = path;
	}
}

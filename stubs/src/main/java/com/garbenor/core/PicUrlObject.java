// Stand-in for the maker's framework class com.garbenor.core.PicUrlObject, written from the app's calls.
// A NameObject with a picture URL.
package com.garbenor.core;

public class PicUrlObject extends NameObject {

	private static final long serialVersionUID = 1L;

	protected String mPicUrl;

	public PicUrlObject(String id) {
		super(id);
	}

	public String getPicUrl() {
		return mPicUrl;
	}
}

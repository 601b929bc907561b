// Stand-in for the maker's framework class com.garbenor.core.StringIdException, written from the app's calls.
// An exception whose message is a string resource; Event.getFailMessage resolves it.
package com.garbenor.core;

public class StringIdException extends Exception {

	private static final long serialVersionUID = 1L;

	final int mStringId;

	public StringIdException(int stringId) {
		mStringId = stringId;
	}
}

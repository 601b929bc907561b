// Stand-in for the maker's framework class com.garbenor.core.Event, written from the app's calls.
package com.garbenor.core;

import java.util.ArrayList;
import java.util.List;

public class Event {

	private final int mEventCode;
	private final Object[] mParams;
	private final List<Object> mReturnParams = new ArrayList<Object>();
	private boolean mSuccess;
	private Exception mFailException;

	Event(int code, Object[] params) {
		mEventCode = code;
		mParams = params == null ? new Object[0] : params;
	}

	public int getEventCode() {
		return mEventCode;
	}

	/** The pushed params in order; null past the end. */
	public Object getParamAtIndex(int index) {
		return index >= 0 && index < mParams.length ? mParams[index] : null;
	}

	public synchronized void addReturnParam(Object obj) {
		mReturnParams.add(obj);
	}

	/** Null past the end, also on a failed event. */
	public synchronized Object getReturnParamAtIndex(int index) {
		return index >= 0 && index < mReturnParams.size() ? mReturnParams.get(index) : null;
	}

	public void setSuccess(boolean success) {
		mSuccess = success;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	/** The exception the runner threw, or null. */
	public Exception getFailException() {
		return mFailException;
	}

	/** The runner's exception message; a StringIdException gives its string resource. */
	public String getFailMessage() {
		if (mFailException instanceof StringIdException) {
			XApplication app = XApplication.getApplication();
			return app == null ? null : app.getString(((StringIdException) mFailException).mStringId);
		}
		return mFailException == null ? null : mFailException.getMessage();
	}

	void setFailException(Exception e) {
		mFailException = e;
	}
}

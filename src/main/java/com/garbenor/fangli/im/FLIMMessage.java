package com.garbenor.fangli.im;

import com.garbenor.im.XMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's chat message; every message of the chat framework is one (FLMessageFactory). Types: 1 text,
 * 2 voice, 3 photo, 4 video, 6 location, 11 location request. A location request also records whether it
 * has been answered, which is stored with the message.
 */
public class FLIMMessage extends XMessage {

	private boolean mLocationRequestHandled;

	public FLIMMessage(String id, int type) {
		super(id, type);
	}

	public boolean isLocationRequestHandled() {
		return mLocationRequestHandled;
	}

	public void setLocationRequestHandled(boolean handled) {
		mLocationRequestHandled = handled;
	}

	@Override
	protected void onWriteJson(JSONObject jo) throws JSONException {
		jo.put("locationRequestHandled", mLocationRequestHandled);
	}

	@Override
	protected void onReadJson(JSONObject jo) {
		mLocationRequestHandled = jo.optBoolean("locationRequestHandled");
	}
}

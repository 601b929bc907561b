package com.garbenor.fangli.im;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.SendPlugin;

/**
 * The location button of the chat edit view. The chat screen opens the map with it and, when the map
 * closes, gives it the picked location; it then makes one location message (type 6: latitude, longitude
 * and the place's "desc" without spaces), or none when nothing was picked.
 */
public class LocationSendPlugin extends SendPlugin {

	private AMapLocation mLocation;

	public void setmLocatin(AMapLocation location) {
		mLocation = location;
	}

	@Override
	public XMessage onCreateXMessage() {
		if (mLocation == null) {
			return null;
		}
		XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 6);
		m.setLocation(mLocation.getLatitude(), mLocation.getLongitude());
		Bundle extras = mLocation.getExtras();
		String desc = extras == null ? null : extras.getString("desc");
		m.setContent(desc == null ? "" : desc.replaceAll(" ", ""));
		// one message per pick
		mLocation = null;
		return m;
	}

	@Override
	public boolean isHideEditPullUpView() {
		return true;
	}
}

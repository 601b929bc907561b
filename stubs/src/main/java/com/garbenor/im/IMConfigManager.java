// Stand-in for the maker's chat framework class com.garbenor.im.IMConfigManager: the new-message notification
// switches, kept across restarts.
package com.garbenor.im;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbenor.core.XApplication;

public class IMConfigManager {

	private static final IMConfigManager sInstance = new IMConfigManager();

	public static IMConfigManager getInstance() {
		return sInstance;
	}

	private SharedPreferences prefs() {
		return XApplication.getApplication().getSharedPreferences("im_config", Context.MODE_PRIVATE);
	}

	public void setReceiveNewMessageNotify(boolean b) {
		prefs().edit().putBoolean("notify", b).commit();
	}

	public void setReceiveNewMessageSoundNotify(boolean b) {
		prefs().edit().putBoolean("sound", b).commit();
	}

	public void setReceiveNewMessageVibrateNotify(boolean b) {
		prefs().edit().putBoolean("vibrate", b).commit();
	}

	public boolean isReceiveNewMessageNotify() {
		return prefs().getBoolean("notify", true);
	}

	public boolean isReceiveNewMessageSoundNotify() {
		return prefs().getBoolean("sound", true);
	}

	public boolean isReceiveNewMessageVibrateNotify() {
		return prefs().getBoolean("vibrate", true);
	}
}

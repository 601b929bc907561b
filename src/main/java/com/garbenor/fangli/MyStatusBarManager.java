package com.garbenor.fangli;

import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.StatusBarManager;
import com.melrolin.xuexibang.util.SettingUtil;

/**
 * The app's new-message notifications: a group muted in its settings (KEY_GroupNotify + group id) or the
 * organisations' switch (KEY_OrganizeNotify) turned off keeps those chats silent.
 */
public class MyStatusBarManager extends StatusBarManager {

	@Override
	protected boolean isNotifyEnabled(XMessage m) {
		if (m.getFromType() == 2) {
			return SettingUtil.getSetting_Boo(XApplication.getApplication(),
					SettingUtil.KEY_GroupNotify + m.getOtherSideId(), true);
		} else if (m.getFromType() == 3) {
			return SettingUtil.getSetting_Boo(XApplication.getApplication(), SettingUtil.KEY_OrganizeNotify, true);
		}
		return true;
	}
}

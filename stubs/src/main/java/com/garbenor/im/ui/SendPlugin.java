// Stand-in for the maker's chat framework class com.garbenor.im.ui.SendPlugin: what a button of the chat edit
// view sends (IMGlobalSetting.mapEditViewBtnIdToSendPlugin); the chat screen gets it in onSendPlugin.
package com.garbenor.im.ui;

import com.garbenor.im.XMessage;

public class SendPlugin {

	/** The message to send, or null when there is nothing to send. */
	public XMessage onCreateXMessage() {
		return null;
	}

	/** Whether the edit view's pull-up panels close after sending. */
	public boolean isHideEditPullUpView() {
		return true;
	}
}

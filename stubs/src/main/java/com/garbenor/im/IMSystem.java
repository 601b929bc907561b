// Stand-in for the maker's chat framework's IM system hook (IMKernel.registerIMSystem): the app's own part of
// the chat service. The kernel makes one instance and calls it.
package com.garbenor.im;

import android.content.Context;

import org.json.JSONObject;

public class IMSystem {

	/** Called once from IMKernel.initial, after the kernel's own runners are registered. */
	public void onInitial(Context context) {
	}

	/** The relay session came up (logged in) or went down. */
	public void onConnectionChanged(boolean bConnected) {
	}

	/** A "push" item from the relay, on the poll thread. */
	public void onReceivePush(JSONObject item) {
	}
}

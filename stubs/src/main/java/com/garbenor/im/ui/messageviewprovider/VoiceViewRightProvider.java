// Stand-in for the maker's chat framework class com.garbenor.im.ui.messageviewprovider.VoiceViewRightProvider:
// the row of a sent voice message; the base takes the right-side layout for the user's own messages.
package com.garbenor.im.ui.messageviewprovider;

import android.content.Context;

import com.garbenor.im.ui.IMMessageViewProvider;

public class VoiceViewRightProvider extends VoiceViewLeftProvider {

	public VoiceViewRightProvider(Context context, IMMessageViewProvider.OnViewClickListener viewClickListener) {
		super(context, viewClickListener);
	}
}

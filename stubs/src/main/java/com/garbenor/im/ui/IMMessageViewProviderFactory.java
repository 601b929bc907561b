// Stand-in for the maker's chat framework class com.garbenor.im.ui.IMMessageViewProviderFactory: picks the
// row provider of a message. Rows of one view type share one provider and recycle each other's views.
package com.garbenor.im.ui;

import android.content.Context;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.im.ui.messageviewprovider.VoiceViewLeftProvider;
import com.garbenor.im.ui.messageviewprovider.VoiceViewRightProvider;

public class IMMessageViewProviderFactory {

	public int getViewTypeCount() {
		return 64;
	}

	/** One view type per message type (below 32) and side. */
	public int getViewType(XMessage m) {
		return (m.getType() % 32) * 2 + (m.isFromSelf() ? 1 : 0);
	}

	public IMMessageViewProvider createViewProvider(XMessage m, Context context,
			IMMessageViewProvider.OnViewClickListener l) {
		if (m.getType() == 2) {
			return m.isFromSelf() ? new VoiceViewRightProvider(context, l) : new VoiceViewLeftProvider(context, l);
		}
		return new CommonViewProvider(context, l);
	}
}

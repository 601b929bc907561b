/*
 * Picks the row provider for each chat message. Voice messages get a left or right provider by
 * sender, location requests get the local provider, and every other type falls back to the
 * framework's factory. The request provider uses its own layout only for received requests. It
 * looks up the accept button when the holder is set, and on each update hides that button once the
 * message is marked handled.
 */
package com.garbenor.fangli.im;

import android.content.Context;
import android.view.View;

import com.garbenor.fangli.im.MessageViewProvider.MyVoiceViewLeftProvider;
import com.garbenor.fangli.im.MessageViewProvider.MyVoiceViewRightProvider;
import com.garbenor.fanglijy.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.IMMessageViewProviderFactory;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;

/**
 * Chat rows of the app: voice rows with the sender's role badge, and location-request rows (type 11)
 * whose accept button (R.id.accept) stays until the request is answered. The rest are the framework's.
 */
public class FLIMMessageViewProviderFactory extends IMMessageViewProviderFactory {

	@Override
	public IMMessageViewProvider createViewProvider(XMessage m, Context context,
			IMMessageViewProvider.OnViewClickListener l) {
		if (m.getType() == 2) {
			// Own voice messages go on the right, received ones on the left.
			return m.isFromSelf() ? new MyVoiceViewRightProvider(context, l) : new MyVoiceViewLeftProvider(context, l);
		}
		if (m.getType() == 11) {
			return new LocationRequestViewProvider(context, l);
		}
		return super.createViewProvider(m, context, l);
	}

	private static class LocationRequestViewProvider extends CommonViewProvider {

		LocationRequestViewProvider(Context context, IMMessageViewProvider.OnViewClickListener l) {
			super(context, l);
		}

		@Override
		protected int onGetLayoutId(XMessage xm) {
			// only a received request can be answered
			return xm.isFromSelf() ? super.onGetLayoutId(xm) : R.layout.im_chat_row_locreq;
		}

		@Override
		protected CommonViewProvider.CommonViewHolder onCreateViewHolder() {
			return new RequestViewHolder();
		}

		@Override
		protected void onSetViewHolder(View view, CommonViewProvider.CommonViewHolder holder, XMessage xm) {
			super.onSetViewHolder(view, holder, xm);
			RequestViewHolder h = (RequestViewHolder) holder;
			// Only the received-request layout has an accept view, so for sent requests this is
			// null and the later null checks skip the button.
			h.mAccept = view.findViewById(R.id.accept);
			if (h.mAccept != null) {
				bindClick(h.mAccept, h);
			}
		}

		@Override
		protected void onUpdateView(CommonViewProvider.CommonViewHolder holder, XMessage xm) {
			super.onUpdateView(holder, xm);
			RequestViewHolder h = (RequestViewHolder) holder;
			h.mTextViewContent.setText(xm.isFromSelf() ? R.string.im_locreq_sent : R.string.im_locreq_received);
			if (h.mAccept != null) {
				// The cast holds because FLMessageFactory creates every message as an FLIMMessage.
				// The handled flag is stored with the message, so a redrawn row keeps the button
				// hidden.
				h.mAccept.setVisibility(((FLIMMessage) xm).isLocationRequestHandled() ? View.GONE : View.VISIBLE);
			}
		}
	}

	private static class RequestViewHolder extends CommonViewProvider.CommonViewHolder {
		View mAccept;
	}
}

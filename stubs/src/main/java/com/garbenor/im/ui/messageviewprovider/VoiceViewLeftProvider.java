// Stand-in for the maker's chat framework class com.garbenor.im.ui.messageviewprovider.VoiceViewLeftProvider:
// the row of a received voice message (a tap plays it).
package com.garbenor.im.ui.messageviewprovider;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garbenor.fanglijy.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;

public class VoiceViewLeftProvider extends CommonViewProvider {

	public VoiceViewLeftProvider(Context context, IMMessageViewProvider.OnViewClickListener viewClickListener) {
		super(context, viewClickListener);
	}

	@Override
	protected CommonViewProvider.CommonViewHolder onCreateViewHolder() {
		return new VoiceViewHolder();
	}

	@Override
	protected void onSetViewHolder(View view, CommonViewProvider.CommonViewHolder viewHolder, XMessage xm) {
		super.onSetViewHolder(view, viewHolder, xm);
		((VoiceViewHolder) viewHolder).mTextViewVoiceSeconds = viewHolder.mTextViewContent;
	}

	@Override
	protected void onUpdateView(CommonViewProvider.CommonViewHolder viewHolder, XMessage xm) {
		super.onUpdateView(viewHolder, xm);
		VoiceViewHolder holder = (VoiceViewHolder) viewHolder;
		holder.mImageViewContent.setVisibility(View.VISIBLE);
		holder.mImageViewContent.setImageResource(R.drawable.im_voice);
		holder.mTextViewVoiceSeconds.setText(mContext.getString(R.string.im_voice_seconds, xm.getVoiceSeconds()));
	}

	public static class VoiceViewHolder extends CommonViewProvider.CommonViewHolder {
		public TextView mTextViewVoiceSeconds;
	}
}

// Stand-in for the maker's chat framework class com.garbenor.im.ui.messageviewprovider.CommonViewProvider:
// the chat row (time, avatar, sender, send state, content bubble) for text, photo, video and location
// messages; received rows on the left, sent ones on the right.
package com.garbenor.im.ui.messageviewprovider;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;

import java.io.File;

public class CommonViewProvider extends IMMessageViewProvider implements View.OnClickListener {

	public CommonViewProvider(Context context, IMMessageViewProvider.OnViewClickListener viewClickListener) {
		super(context, viewClickListener);
	}

	@Override
	public View getView(XMessage m, View convertView, ViewGroup parent) {
		CommonViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(onGetLayoutId(m), parent, false);
			holder = onCreateViewHolder();
			onSetViewHolder(convertView, holder, m);
			convertView.setTag(holder);
		} else {
			holder = (CommonViewHolder) convertView.getTag();
		}
		holder.mMessage = m;
		onUpdateView(holder, m);
		return convertView;
	}

	protected int onGetLayoutId(XMessage xm) {
		return xm.isFromSelf() ? R.layout.im_chat_row_right : R.layout.im_chat_row_left;
	}

	protected CommonViewHolder onCreateViewHolder() {
		return new CommonViewHolder();
	}

	protected void onSetViewHolder(View view, CommonViewHolder holder, XMessage xm) {
		holder.mTextViewTime = (TextView) view.findViewById(R.id.im_time);
		holder.mImageViewAvatar = (ImageView) view.findViewById(R.id.im_avatar);
		holder.mTextViewName = (TextView) view.findViewById(R.id.im_name);
		holder.mViewContent = view.findViewById(R.id.im_content);
		holder.mImageViewContent = (ImageView) view.findViewById(R.id.im_content_image);
		holder.mTextViewContent = (TextView) view.findViewById(R.id.im_content_text);
		holder.mViewProgress = view.findViewById(R.id.im_progress);
		holder.mViewFail = view.findViewById(R.id.im_fail);
		bindClick(holder.mImageViewAvatar, holder);
		bindClick(holder.mViewContent, holder);
		bindClick(holder.mViewFail, holder);
		// a long press opens the chat screen's context menu for the row
		holder.mViewContent.setLongClickable(true);
	}

	/** Taps on v reach the OnViewClickListener with the row's message and v's id. */
	protected void bindClick(View v, CommonViewHolder holder) {
		v.setTag(holder);
		v.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mOnViewClickListener.onViewClicked(((CommonViewHolder) v.getTag()).mMessage, v.getId());
	}

	protected void onUpdateView(CommonViewHolder holder, XMessage xm) {
		holder.mTextViewTime.setText(DateFormat.format("MM-dd kk:mm", xm.getSendTime()));
		VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar, xm.getUserId());
		boolean bShowName = !xm.isFromSelf() && xm.getFromType() != 1;
		holder.mTextViewName.setVisibility(bShowName ? View.VISIBLE : View.GONE);
		holder.mTextViewName.setText(xm.getUserName());
		holder.mViewProgress.setVisibility(xm.getSendState() == XMessage.STATE_SENDING ? View.VISIBLE : View.GONE);
		holder.mViewFail.setVisibility(xm.getSendState() == XMessage.STATE_FAIL ? View.VISIBLE : View.GONE);
		holder.mImageViewContent.setVisibility(View.GONE);
		holder.mTextViewContent.setVisibility(View.VISIBLE);
		int type = xm.getType();
		if (type == 3) {
			showImage(holder, localOrUrl(xm.getPhotoFilePath(), xm.getThumbPhotoDownloadUrl()));
			holder.mTextViewContent.setVisibility(View.GONE);
		} else if (type == 4) {
			showImage(holder, localOrUrl(xm.getVideoThumbFilePath(), xm.getVideoThumbDownloadUrl()));
			holder.mTextViewContent.setText(mContext.getString(R.string.im_video_seconds, xm.getVideoSeconds()));
		} else if (type == 6) {
			holder.mImageViewContent.setVisibility(View.VISIBLE);
			holder.mImageViewContent.setImageResource(R.drawable.im_location);
			holder.mTextViewContent.setText(xm.getContent());
		} else {
			holder.mTextViewContent.setText(ExpressionCoding.spanMessage(mContext, xm.getContent(), 0.6f, 0));
		}
	}

	private void showImage(CommonViewHolder holder, String pathOrUrl) {
		holder.mImageViewContent.setVisibility(View.VISIBLE);
		XApplication.setBitmapEx(holder.mImageViewContent, pathOrUrl, R.drawable.im_picture);
	}

	private static String localOrUrl(String path, String url) {
		return path != null && new File(path).exists() ? path : url;
	}

	public static class CommonViewHolder {
		public XMessage mMessage;
		public TextView mTextViewTime;
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public View mViewContent;
		public ImageView mImageViewContent;
		public TextView mTextViewContent;
		public View mViewProgress;
		public View mViewFail;
	}
}

// Stand-in for the maker's chat framework class com.garbenor.im.ui.simpleimpl.RecentChatAdapter: the rows of
// the recent-chat list (avatar, name, last message, time, unread count).
package com.garbenor.im.ui.simpleimpl;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.RecentChat;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.ui.LocalAvatar;

import java.util.Calendar;

public class RecentChatAdapter extends AbsBaseAdapter {

	public RecentChatAdapter(Context context) {
		super(context);
	}

	@Override
	protected int onGetLayoutId() {
		return R.layout.im_recentchat_row;
	}

	@Override
	protected AbsBaseAdapter.ViewHolder onCreateViewHolder() {
		return new RcViewHolder();
	}

	@Override
	protected void onSetViewHolder(AbsBaseAdapter.ViewHolder holder, View convertView) {
		RcViewHolder h = (RcViewHolder) holder;
		h.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.im_avatar);
		h.mTextViewUnreadMessageCount = (TextView) convertView.findViewById(R.id.im_unread);
		h.mTextViewName = (TextView) convertView.findViewById(R.id.im_name);
		h.mTextViewTime = (TextView) convertView.findViewById(R.id.im_time);
		h.mTextViewMessage = (TextView) convertView.findViewById(R.id.im_content_text);
	}

	@Override
	protected void onUpdateView(AbsBaseAdapter.ViewHolder holder, Object item, int position) {
		RcViewHolder h = (RcViewHolder) holder;
		RecentChat rc = (RecentChat) item;
		int unread = rc.getUnreadMessageCount();
		h.mTextViewUnreadMessageCount.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		h.mTextViewUnreadMessageCount.setText(String.valueOf(unread));
		onSetAvatar(h.mImageViewAvatar, rc);
		onSetName(h.mTextViewName, rc);
		h.mTextViewTime.setText(getSendTimeShow(rc.getTime()));
		h.mTextViewMessage.setText(ExpressionCoding.spanMessage(mContext, rc.getContent(), 0.6f, 0));
	}

	protected void onSetName(TextView nameTextView, RecentChat rc) {
		if (rc.isLocalAvatar()) {
			nameTextView.setText(rc.getName());
			VCardProvider.getInstance().setName(nameTextView, null);
		} else {
			VCardProvider.getInstance().setName(nameTextView, rc.getId(), rc.getName());
		}
	}

	protected void onSetAvatar(ImageView iv, RecentChat rc) {
		if (rc.isLocalAvatar()) {
			VCardProvider.getInstance().setAvatar(iv, null);
			XApplication.setBitmapEx(iv, null, LocalAvatar.getAvatarResId(rc.getLocalAvatar()));
		} else {
			VCardProvider.getInstance().setAvatar(iv, rc.getId());
		}
	}

	/** Today "HH:mm", this year "MM-dd", else "yyyy-MM-dd". */
	protected String getSendTimeShow(long time) {
		Calendar now = Calendar.getInstance();
		Calendar t = Calendar.getInstance();
		t.setTimeInMillis(time);
		String format = t.get(Calendar.YEAR) != now.get(Calendar.YEAR) ? "yyyy-MM-dd"
				: t.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR) ? "MM-dd" : "kk:mm";
		return DateFormat.format(format, time).toString();
	}

	public static class RcViewHolder extends AbsBaseAdapter.ViewHolder {
		public ImageView mImageViewAvatar;
		public TextView mTextViewUnreadMessageCount;
		public TextView mTextViewName;
		public TextView mTextViewTime;
		public TextView mTextViewMessage;
	}
}

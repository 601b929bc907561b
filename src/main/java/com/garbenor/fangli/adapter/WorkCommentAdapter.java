/*
 * Binds WorkCommentItem rows through a Holder kept in each row view's tag. The Holder fills in the
 * avatar, name, relative time, text with its reply prefix, audio, and a nested three-column
 * picture grid. Times are rendered by getShowTime against mServerTime, which setServerTime sets
 * and which then rebinds every row. The "more" listener is a static field, so it is shared by
 * every instance and the last one set wins. Tapping a picture opens LookPhotoActivity on that
 * comment's pictures.
 */
package com.garbenor.fangli.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.activity.LookPhotoActivity;
import com.garbenor.fangli.modle.PicUrl;
import com.garbenor.fangli.modle.WorkCommentItem;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fangli.view.GridViewEx;
import com.garbenor.fangli.view.VoiceView;
import com.garbenor.fanglijy.R;

import java.util.ArrayList;

/**
 * Comment rows of a homework or problem: commenter, time relative to the server time, text (with
 * the replied user), audio and pictures. With the "more" button a tap reports the button's screen
 * position and the comment to the listener.
 */
public class WorkCommentAdapter extends SetBaseAdapter<WorkCommentItem> {

	public interface CommentMoreClickListener {
		void showMore(int x, int y, WorkCommentItem info);
	}

	/**
	 * Static, so setting it from one screen replaces the listener of every other
	 * WorkCommentAdapter.
	 */
	private static CommentMoreClickListener mMoreClickListener;

	private Context context;
	private boolean mHasMore;
	/**
	 * Server time in seconds, as the list was fetched.
	 */
	private long mServerTime = -1;
	/**
	 * Set each time a new row is inflated, so stopPlay acts only on the VoiceView of the most
	 * recently inflated row.
	 */
	private VoiceView mVoiceView;

	public WorkCommentAdapter(Context context) {
		this(context, true);
	}

	/**
	 * hasMore false leaves out the "more" button.
	 */
	public WorkCommentAdapter(Context context, boolean hasMore) {
		this.context = context;
		this.mHasMore = hasMore;
	}

	public static void setOnMoreClickListener(CommentMoreClickListener listener) {
		mMoreClickListener = listener;
	}

	/**
	 * A null or non-numeric time leaves mServerTime at -1, which makes every row show an absolute
	 * date. notifyDataSetChanged redraws the rows so their times are worked out again.
	 */
	public void setServerTime(String time) {
		try {
			mServerTime = Long.parseLong(time);
		} catch (NumberFormatException e) {
			mServerTime = -1;
		}
		notifyDataSetChanged();
	}

	/**
	 * Stops the comment audio that is playing; finish false only resets its icon.
	 */
	public void stopPlay(boolean finish) {
		if (mVoiceView != null) {
			mVoiceView.stopPlay(finish);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_workcomment, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
			mVoiceView = holder.voice;
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.setValue(getItem(position));
		return convertView;
	}

	/**
	 * Example with server time 10000: a comment at 9980 gives "刚刚"; one at 9820 has diff 180,
	 * which gives 3 followed by the minutes text; one at 2800 has diff 7200, which gives 2
	 * followed by the hours text. Time text that cannot be parsed is returned unchanged.
	 */
	private String getShowTime(String time) {
		long t;
		try {
			t = Long.parseLong(time);
		} catch (NumberFormatException e) {
			return time;
		}
		long diff = mServerTime - t;
		// This test runs first, so an unknown server time, a comment dated after the server time,
		// or one a day old or more (86400 s) always gets the "MM-dd HH:mm" date instead of a
		// relative text.
		if (mServerTime < 0 || diff < 0 || diff >= 24 * 3600) {
			return FLUtils.formatDate(t, "MM-dd HH:mm");
		} else if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		}
		return diff / 3600 + "小时前";
	}

	private class Holder implements View.OnClickListener, AdapterView.OnItemClickListener {
		CircleImageView avatar;
		TextView name;
		TextView time;
		TextView content;
		ImageView more;
		VoiceView voice;
		GridViewEx pics;
		PicAdapter picAdapter = new PicAdapter();
		WorkCommentItem item;

		Holder(View v) {
			avatar = (CircleImageView) v.findViewById(R.id.avatar);
			name = (TextView) v.findViewById(R.id.name);
			time = (TextView) v.findViewById(R.id.time);
			content = (TextView) v.findViewById(R.id.content);
			more = (ImageView) v.findViewById(R.id.more);
			voice = (VoiceView) v.findViewById(R.id.voiceview);
			pics = (GridViewEx) v.findViewById(R.id.gvimage);
			pics.setNumColumns(3);
			pics.setAdapter(picAdapter);
			pics.setOnItemClickListener(this);
			more.setVisibility(mHasMore ? View.VISIBLE : View.GONE);
			more.setOnClickListener(this);
		}

		void setValue(WorkCommentItem item) {
			this.item = item;
			FLVCardProvider.getInstance_2().setAvatar(avatar, item.getUserId());
			name.setText(item.getUserName());
			time.setText(getShowTime(item.getTime()));
			String text = item.getContent();
			// A non-empty replied user name is put through the recomsb string and placed in front
			// of the content. expressionParse then renders the combined text.
			if (item.getReplyUserName() != null && item.getReplyUserName().length() > 0) {
				text = context.getString(R.string.recomsb, item.getReplyUserName()) + text;
			}
			FLUtils.expressionParse(content, text);
			voice.initData(item.getAudio(), item.getAudioTime(), true, voice);
			// getPiclist must not return null here, because its size() is read on the next line to
			// hide the grid when there are no pictures.
			picAdapter.replaceAll(item.getPiclist());
			pics.setVisibility(item.getPiclist().size() > 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick(View v) {
			// Nothing happens when no listener is set. Otherwise the listener gets the screen
			// coordinates of the button's top-left corner and the comment bound to this row.
			if (mMoreClickListener != null) {
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				mMoreClickListener.showMore(location[0], location[1], item);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter's context must be an Activity for this cast to work. The comment's
			// pictures are copied into a new list and passed along with the tapped position.
			LookPhotoActivity.launch((Activity) context, new ArrayList<PicUrl>(item.getPiclist()), position);
		}
	}

	/**
	 * Thumbnail cells for one comment's pictures, using the same adapter_circlephoto layout and
	 * default image as the other photo grids.
	 */
	private class PicAdapter extends SetBaseAdapter<PicUrl> {
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.adapter_circlephoto, null);
			}
			ImageView imageView = (ImageView) view.findViewById(R.id.img_find);
			XApplication.setBitmapEx(imageView, getItem(position).getThumbUrl(), R.drawable.default_pic_126);
			return view;
		}
	}
}

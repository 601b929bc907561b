/*
 * Paged list of the user's collections, built on BottomLoadActivity. onStartRun and onBottomLoad
 * push HTTP_GetCollections. The base passes each ended event to onRefreshEventEnd or
 * onBottomLoadEventEnd, which replace or extend the adapter's items with the list at return param
 * 1. The adapter builds rows through createItemView, createItemHolder and MyViewHolder.updateView,
 * and each bind links the item to the holder showing it. Deleting takes two steps: a confirmed
 * long press sets status 1 and pushes HTTP_DeleteCollect, then onEventRunEnd either removes the
 * item or restores status 0, redrawing the row through that link.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.adapter.CommonBaseAdapter;
import com.garbenor.fangli.adapter.ViewHolder;
import com.garbenor.fangli.modle.CollectionItem;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fangli.view.ColVoiceView;
import com.garbenor.fanglijy.R;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * My collections, 20 a page from HTTP_GetCollections: texts, pictures, voice clips, videos and
 * notices. A tap opens the picture, video or notice (a voice clip plays in its row); a long press
 * deletes the collection after a confirmation.
 */
public class MyCollectionActivity extends BottomLoadActivity implements CommonBaseAdapter.CommonBaseAdaperInterface,
		AdapterView.OnItemLongClickListener {
	/**
	 * Page size, sent as the last request param.
	 */
	private static final int SIZE = 20;

	private CommonBaseAdapter<CollectionItem> mAdapter = new CommonBaseAdapter<CollectionItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter.setOnBaseAdaperInterface(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.my_collection;
		ba.mActivityLayoutId = R.layout.activity_mycollection;
	}

	public static void launch(Activity act) {
		act.startActivity(new Intent(act, MyCollectionActivity.class));
	}

	/**
	 * Offset 0 restarts from the first page; onRefreshEventEnd then replaces every row.
	 */
	@Override
	public void onStartRun(PulldownableListView view) {
		// Empty search key and type: every collection, from the first.
		pushEventRefresh(FLEventCode.HTTP_GetCollections, "", "", 0, SIZE);
	}

	/**
	 * The offset comes from mHttpPageParam, which the base takes from the last successful refresh
	 * or load reply before calling the end hooks.
	 */
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// The next offset, as the last page's reply gave it (like the other paged lists).
		pushEventLoad(FLEventCode.HTTP_GetCollections, "", "", Integer.valueOf(mHttpPageParam.getLast()), SIZE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// A failed refresh keeps the rows already shown and only toasts the failure message.
		if (event.isSuccess()) {
			mAdapter.replaceAll((List<CollectionItem>) event.getReturnParamAtIndex(1));
		} else {
			mToastManager.show(event.getFailMessage());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		// A failed load is silent here; the base has already ended the list's loading state.
		if (event.isSuccess()) {
			mAdapter.addAll((List<CollectionItem>) event.getReturnParamAtIndex(1));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Positions count the pull-down header and the no-result footer, so the item is read
		// through the list rather than by adapter index.
		CollectionItem item = getItemAt(parent, position);
		if (item == null) {
			return;
		}
		// Tap handling by type: 2 opens the picture, 4 the video and 5 the notice. Types 1 and 3
		// open nothing, and a voice clip plays inside its row.
		if ("2".equals(item.getType())) {
			ArrayList<String> urls = new ArrayList<String>();
			urls.add(item.getData());
			FullViewPictureActivity.launch(this, item.getData(), urls, true);
		} else if ("4".equals(item.getType())) {
			VideoPlayActivity.launch(this, item.getData());
		} else if ("5".equals(item.getType())) {
			// Already collected, so the detail screen shows no collect button.
			NotifyDetailActivity.lunch(this, item.getNotice_id(), false);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final CollectionItem item = getItemAt(parent, position);
		// Status 1 means a delete is already running, so a second long press is not consumed and
		// asks nothing.
		if (item == null || item.getStatus() != 0) {
			return false;
		}
		showYesNoDialog(R.string.delete, R.string.collection_delete_ask, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// The row is dimmed before the request goes out, so it shows as pending at
					// once.
					setStatus(item, 1);
					pushEvent(FLEventCode.HTTP_DeleteCollect, item.getCollect_id());
				}
			}
		});
		return true;
	}

	/**
	 * The row's item, or null for the list's header and footer rows.
	 */
	private CollectionItem getItemAt(AdapterView<?> parent, int position) {
		Object o = parent.getItemAtPosition(position);
		return o instanceof CollectionItem ? (CollectionItem) o : null;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == FLEventCode.HTTP_DeleteCollect) {
			// Request param 0 of the delete event is the collect id, which is used to find the row
			// again. If the item is no longer in the adapter, nothing changes.
			String collectId = (String) event.getParamAtIndex(0);
			for (int i = 0; i < mAdapter.getCount(); i++) {
				CollectionItem item = mAdapter.getItem(i);
				if (collectId != null && collectId.equals(item.getCollect_id())) {
					if (event.isSuccess()) {
						mAdapter.removeItem(item);
						mToastManager.show(R.string.del_sucess);
					} else {
						setStatus(item, 0);
						mToastManager.show(R.string.del_failed);
					}
					// The first match ends the loop. This is also what makes removing the item
					// inside the loop harmless.
					break;
				}
			}
		}
	}

	/**
	 * status 1 while the delete request runs; the row shown for the item follows.
	 */
	private void setStatus(CollectionItem item, int status) {
		item.setStatus(status);
		// Holders are reused for other rows as the list scrolls, so the row is redrawn only if
		// this holder still shows the item. Otherwise the new status appears when the item is next
		// bound.
		if (item.getHolder() != null && item.getHolder().mItem == item) {
			item.getHolder().updateView(item);
		}
	}

	@Override
	public View createItemView() {
		return LayoutInflater.from(this).inflate(R.layout.adapter_mycollection, null);
	}

	@Override
	public ViewHolder createItemHolder(View view) {
		return new MyViewHolder(view);
	}

	@Override
	public boolean checkeCreateNewView(View convertView) {
		return convertView == null;
	}

	public class MyViewHolder extends ViewHolder {
		private CircleImageView avatar;
		private TextView name;
		private TextView time;
		private TextView content;
		private ImageView pic;
		private ColVoiceView voice;
		/**
		 * The item last bound; setStatus compares against it to tell whether this holder still
		 * shows a given item.
		 */
		private CollectionItem mItem;

		public MyViewHolder(View view) {
			super(view);
			avatar = (CircleImageView) view.findViewById(R.id.avatar);
			name = (TextView) view.findViewById(R.id.name);
			time = (TextView) view.findViewById(R.id.time);
			content = (TextView) view.findViewById(R.id.content);
			pic = (ImageView) view.findViewById(R.id.pic);
			voice = (ColVoiceView) view.findViewById(R.id.voice);
		}

		@Override
		public void updateView(Object data) {
			CollectionItem item = (CollectionItem) data;
			mItem = item;
			// Renewed on each bind, so the item always points at the holder that drew it last.
			item.setHolder(this);
			String type = item.getType();
			XApplication.setBitmapEx(avatar, item.getAvatar_thumb(), R.drawable.default_user_icon);
			// Falls back to the name when the nickname is null or empty.
			name.setText(item.getNickname() != null && item.getNickname().length() > 0 ? item.getNickname()
					: item.getName());
			// If parseTime throws NumberFormatException, the raw time string is shown instead.
			try {
				time.setText(FLUtils.parseTime("yyyy-MM-dd HH:mm", item.getTime()));
			} catch (NumberFormatException e) {
				time.setText(item.getTime());
			}
			// Types 1 and 5 show their data as text, so a notice shows both text and a picture.
			boolean textType = "1".equals(type) || "5".equals(type);
			content.setVisibility(textType ? View.VISIBLE : View.GONE);
			content.setText(textType ? item.getData() : null);
			// Pictures and notices use the thumbnail and videos use their cover. Type 1 or 3 gets
			// null, which hides the image.
			String picUrl = "2".equals(type) || "5".equals(type) ? item.getThumb_pic()
					: "4".equals(type) ? item.getVideopic() : null;
			pic.setVisibility(picUrl != null && picUrl.length() > 0 ? View.VISIBLE : View.GONE);
			if (pic.getVisibility() == View.VISIBLE) {
				XApplication.setBitmapEx(pic, picUrl, R.drawable.default_pic_126);
			}
			// Other types hide the voice view explicitly, because a reused holder may have shown a
			// clip before.
			if ("3".equals(type)) {
				voice.initData(item.getData(), item.getRadiotime(), true, voice);
			} else {
				voice.setVisibility(View.GONE);
			}
			// A collection being deleted is dimmed.
			mParentView.setAlpha(item.getStatus() == 0 ? 1f : 0.4f);
		}
	}
}

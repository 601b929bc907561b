/*
 * Shows a paged list of notices for the id passed in the intent, with the passed name as the
 * title. A pull-down refresh asks for the first page (offset "0", 10 rows) and replaces the
 * adapter contents. Scrolling to the bottom asks for the next page, starting from
 * mHttpPageParam.getLast(), and appends it. The activity supplies the adapter's item views and
 * holders through the CommonBaseAdaperInterface callbacks, and tapping a row opens the detail
 * screen for that notice. On resume it clears the unread count of the recent chat with the same
 * id.
 */
package com.garbenor.fangli.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.adapter.CommonBaseAdapter;
import com.garbenor.fangli.adapter.ViewHolder;
import com.garbenor.fangli.modle.Notify;
import com.garbenor.fanglijy.R;
import com.garbenor.im.RecentChatManager;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotifyActivity extends BottomLoadActivity implements CommonBaseAdapter.CommonBaseAdaperInterface{

	private String id;
	private String name;
	private CommonBaseAdapter mCommonBaseAdapter;
	/**
	 * One static formatter is shared by every MyViewHolder; its pattern separates hours and
	 * minutes with a hyphen, not a colon.
	 */
	private static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.i("ACTIVITY", NotifyActivity.this.getClass().getName());
		// 取出 id
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		// With an empty or missing id the screen closes without a request and the list is never
		// set up, because every request below is keyed by that id.
		if (TextUtils.isEmpty(id)) {
			// The flag is set before super.onCreate, so it is already false while the base class
			// runs its own creation code.
			mIsCreateRefresh = false;
			super.onCreate(savedInstanceState);
			finish();
		} else {
			super.onCreate(savedInstanceState);
			// The adapter is created only on the non-empty-id path, so the load callbacks below
			// rely on that path having run.
			mCommonBaseAdapter = new CommonBaseAdapter<Notify>();
			mCommonBaseAdapter.setOnBaseAdaperInterface(this);
			mListView.setAdapter(mCommonBaseAdapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Looks up the recent chat keyed by the same id and resets its unread counter each time
		// the screen comes back to the front.
		RecentChatManager.getInstance()
				.clearUnreadMessageCount(
						RecentChatManager.getInstance().getRecentChat(id));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleText = name;
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Each further page asks for 10 rows, starting from the position stored in mHttpPageParam.
		pushEventLoad(FLEventCode.HTTP_GetTNoticeList, id,
				mHttpPageParam.getLast(), "10");
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		// A refresh always restarts at offset "0"; its result replaces the items rather than
		// adding to them.
		pushEventRefresh(FLEventCode.HTTP_GetTNoticeList, id, "0", "10");
	}

	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		// 添加新Item
		mCommonBaseAdapter.addAll((List<?>) event.getReturnParamAtIndex(0));
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// 替换ITEM
		mCommonBaseAdapter.replaceAll((List<?>) event.getReturnParamAtIndex(0));
	}
	

	/**
	 * Binds one Notify into the views of the adapter_notify layout; a null item leaves the row
	 * unchanged.
	 */
	public static class MyViewHolder extends ViewHolder {
		private TextView name;
		private TextView time;
		private ImageView pic;
		private TextView info;
		public MyViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.name);
			time = (TextView) view.findViewById(R.id.time);
			pic = (ImageView) view.findViewById(R.id.pic);
			info = (TextView) view.findViewById(R.id.info);
		}

		@Override
		public void updateView(Object data) {
			Notify item = (Notify) data;
			if (item != null) {
				name.setText(item.getName());
				time.setText(mSimpleDateFormat
						.format(new Date(item.getTime() * 1000L)));
				// Visibility is set in both branches because row views are recycled: a row hidden
				// for an item without a picture must be shown again for one that has it.
				if (TextUtils.isEmpty(item.getPic())) {
					pic.setVisibility(View.GONE);
				} else {
					pic.setVisibility(View.VISIBLE);
					XApplication.setBitmapEx(pic, item.getPic(), R.drawable.default_pic_126);
				}
				info.setText(item.getContent());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Subtracts one, so list row 1 reads adapter item 0.
		Notify itemNotify = (Notify) mCommonBaseAdapter.getItem(position-1);
		// Passes true, so the detail screen shows its favorite button.
		NotifyDetailActivity.lunch(NotifyActivity.this, itemNotify.getId(), true);
	}

	@Override
	public View createItemView() {
		return LayoutInflater.from(NotifyActivity.this).inflate(
				R.layout.adapter_notify, null);
	}

	@Override
	public ViewHolder createItemHolder(View view) {
		return new NotifyActivity.MyViewHolder(view);
	}

	@Override
	public boolean checkeCreateNewView(View convertView) {
		// A new row view is built only when there is no recycled view to reuse.
		return convertView == null;
	}
}

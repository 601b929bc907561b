/*
 * Lists courseware class items in pages of 15. It shows either the class of the VideoCourseware
 * passed in the intent or, when VideoCoursewareActivity.currentIsSearch is set, the search class
 * id and key held statically in VideoCoursewareActivity. Pull-down refresh requests from offset 0
 * and replaces the list; bottom load requests from the offset returned by the previous response
 * and appends. Each successful response carries a more-available flag, the next offset and the
 * items, at return indices 0, 1 and 2. An ACTION_SEARCH_VIDEO broadcast reruns the search refresh
 * through a Handler, and tapping an item opens its detail screen.
 */
package com.garbenor.fangli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.modle.VideoCourseware;
import com.garbenor.fanglijy.R;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.util.List;

public class SingleCoursewareDetailActivity extends BottomLoadActivity {
	
	private SingleCoursewareDetailAdapter mSingleCoursewareDetailAdapter;
	private VideoCourseware mVideoCourseware;
	private MyBroadcastReceiver myReceiver;
	/**
	 * Next offset to request, taken from index 1 of each successful response; starts at 0.
	 */
	private int offset = 0;
	/**
	 * Page size for both the refresh and the bottom-load requests.
	 */
	private int size = 15;
	private final int MSG_WHAT_SEARCH_VIDEO = 1;
	public static final String ACTION_SEARCH_VIDEO = "ACTION_SEARCH_VIDEO";

	/**
	 * Created with the looper of the thread that builds the activity, so search messages sent by
	 * the receiver run there after onReceive returns.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_SEARCH_VIDEO:
				// Same search refresh as onStartRun, from offset 0 with the current static class
				// id and key.
				pushEventRefresh(FLEventCode.HTTP_SearchVideoCourseWareMore, VideoCoursewareActivity.currentClass_id, 0, size, VideoCoursewareActivity.current_searchKey);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", this.getClass().getName());
		mVideoCourseware = (VideoCourseware) this.getIntent().getSerializableExtra("VideoCourseware");
		mSingleCoursewareDetailAdapter = new SingleCoursewareDetailAdapter();
		mListView.setAdapter(mSingleCoursewareDetailAdapter);
		mListView.setIsAutoLoad(false);
		
		// Registered once per instance and unregistered in onDestroy; the filter admits only
		// ACTION_SEARCH_VIDEO.
		if (myReceiver == null) {
			myReceiver = new MyBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_SEARCH_VIDEO);
			this.registerReceiver(myReceiver, filter);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myReceiver != null) {
			 unregisterReceiver(myReceiver); 
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Requests the search results or the class list from the offset of the last response.
		// onBottomLoadEventEnd handles only these event codes.
		if (VideoCoursewareActivity.currentIsSearch) {
			pushEventLoad(FLEventCode.HTTP_SearchVideoCourseWareMore, VideoCoursewareActivity.currentClass_id, offset, size, VideoCoursewareActivity.current_searchKey);
		} else {
			pushEventLoad(FLEventCode.HTTP_GetVideoCoursewareMore, mVideoCourseware.getClass_id(), offset, size);
		}
	}
	@Override
	public void onStartRun(PulldownableListView listView) {
		// A refresh always starts at offset 0, and the offset in its response then replaces any
		// earlier one.
		if (VideoCoursewareActivity.currentIsSearch) {
			pushEventRefresh(FLEventCode.HTTP_SearchVideoCourseWareMore, VideoCoursewareActivity.currentClass_id, 0, size, VideoCoursewareActivity.current_searchKey);
			Log.i("info", "              加载列表 1                    ");
		} else {
			pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore, mVideoCourseware.getClass_id(), 0, size);
			Log.i("info", "              加载列表                     ");
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		int event_code = event.getEventCode();
		if (event_code == FLEventCode.HTTP_GetVideoCoursewareMore) {
			if (event.isSuccess()) {
				// For example, if this response returns 15 here, the next bottom load asks for
				// items from offset 15.
				offset = (Integer)event.getReturnParamAtIndex(1);
				List<VideoCourseware.ClassItem> datalist =  (List<VideoCourseware.ClassItem>) event.getReturnParamAtIndex(2);
				mSingleCoursewareDetailAdapter.replaceAll(datalist);
				// Index 0 tells the list view whether another bottom load is available.
				mListView.hasMoreLoad((Boolean)event.getReturnParamAtIndex(0));
			}
		} else if (event_code == FLEventCode.HTTP_SearchVideoCourseWareMore) {
			if (event.isSuccess()) {
				offset = (Integer)event.getReturnParamAtIndex(1);
				List<VideoCourseware.ClassItem> datalist =  (List<VideoCourseware.ClassItem>) event.getReturnParamAtIndex(2);
				mSingleCoursewareDetailAdapter.replaceAll(datalist);
				mListView.hasMoreLoad((Boolean)event.getReturnParamAtIndex(0));
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		int event_code = event.getEventCode();
		// Both request codes share one branch because their responses have the same layout; other
		// codes are ignored.
		if (event_code == FLEventCode.HTTP_GetVideoCoursewareMore || event_code == FLEventCode.HTTP_SearchVideoCourseWareMore) {
			if (event.isSuccess()) {
				offset = (Integer)event.getReturnParamAtIndex(1);
				List<VideoCourseware.ClassItem> datalist =  (List<VideoCourseware.ClassItem>) event.getReturnParamAtIndex(2);
				// Appends after the items already shown, whereas a refresh replaces them.
				mSingleCoursewareDetailAdapter.addAll(datalist);
				mListView.hasMoreLoad((Boolean)event.getReturnParamAtIndex(0));
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		super.onItemClick(adapterView, view, position, id);
		// getItemAtPosition resolves the position through the view's adapter, and the instanceof
		// check skips any row whose item is not a ClassItem, null included.
		Object object = adapterView.getItemAtPosition(position);
		if (object != null && object instanceof VideoCourseware.ClassItem) {
			VideoCourseware.ClassItem classItem = (VideoCourseware.ClassItem) object;
			VideoCoursewareDetailActivity.launch(SingleCoursewareDetailActivity.this, classItem.getId());
		}
	}
	
	protected class SingleCoursewareDetailAdapter extends SetBaseAdapter<VideoCourseware.ClassItem> {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// Inflated with the activity as context; the holder kept in the tag lets recycled
				// rows skip the child lookups.
				convertView = LayoutInflater.from(SingleCoursewareDetailActivity.this).inflate(R.layout.adapter_singlecoursewaredetail, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			VideoCourseware.ClassItem ci = (VideoCourseware.ClassItem) getItem(position);
			
			setValue(viewHolder, ci);
			
			return convertView;
		}
		
		public void setValue(ViewHolder viewHolder, VideoCourseware.ClassItem item) {
			XApplication.setBitmapEx(viewHolder.avatar, item.getThumbpic(), R.drawable.default_pic_126);
			viewHolder.name.setText(item.getName());
			viewHolder.info.setText(item.getKnowledge());
			// The item time is shown in the form that FLUtils.getCommentDay produces.
			viewHolder.time.setText(FLUtils.getCommentDay(item.getTime()));
			
		}
		
		public class ViewHolder {
			protected ImageView avatar;
			protected TextView name;
			protected TextView info;
			protected TextView time;

			public ViewHolder(View view) {
				avatar = (ImageView) view.findViewById(R.id.ivAvatar);
				name = (TextView) view.findViewById(R.id.tvName);
				info = (TextView) view.findViewById(R.id.tvInfo);
				time = (TextView) view.findViewById(R.id.tvTime);
			}

		}

	}
	
	
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_SEARCH_VIDEO is registered, so this check passes for each delivered
			// intent; the refresh is posted to the handler rather than run here.
			if (intent.getAction().equals(ACTION_SEARCH_VIDEO)) {
				Log.i("info", "           接受广播                   ");
				handler.sendEmptyMessage(MSG_WHAT_SEARCH_VIDEO);
			}
		}
	}
	

}

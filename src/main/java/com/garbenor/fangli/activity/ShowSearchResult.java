/*
 * Searches users by the key passed in the launching intent and lists them. Pull-down starts the
 * search at offset 0, and a bottom load asks for the next 20. Successful refresh results replace
 * the adapter's users, while bottom-load results are appended. Tapping a row opens that user's
 * detail screen. The key is read in onCreate before the base creation runs, because both request
 * methods use it.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.garbenor.fangli.modle.User;
import com.garbenor.fanglijy.R;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.util.List;

public class ShowSearchResult extends BottomLoadActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ACTIVITY", this.getClass().getName());
		if (getIntent().hasExtra("key")) {
			key = getIntent().getStringExtra("key");
		}
		// With no usable key the activity finishes without searching or attaching the adapter.
		if (TextUtils.isEmpty(key)) {
			// Cleared before super.onCreate, so the flag is already set while the base creation
			// runs and before the activity finishes.
			mIsCreateRefresh = false;
			super.onCreate(savedInstanceState);
			finish();
		}else {
			super.onCreate(savedInstanceState);
			mListView.setAdapter(addFriendAdapter);
		}
	}
	
	public static void lunchActivity(Activity activity, String key) {
		Intent it = new Intent(activity, ShowSearchResult.class);
		it.putExtra("key", key);
		activity.startActivity(it);
	}
	
	AddFriendAdapter addFriendAdapter = new AddFriendAdapter();
	/**
	 * Defaults to empty, so a missing extra leaves the key empty and onCreate finishes;
	 * getStringExtra may also give null, which TextUtils.isEmpty treats as empty too.
	 */
	String key = "";
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.tab_chat_searchresult;
		ba.mActivityLayoutId = R.layout.activity_showsearchresult;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
		// The list position is shifted down by one before indexing the adapter, so list position 1
		// maps to adapter item 0.
		User user = (User)addFriendAdapter.getItem(pos-1);
		UserDetailinfoActivity.lunchActvity_Look(this,user.getId());
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Asks for the next 20 users, starting from the last page marker held in mHttpPageParam;
		// page values are passed as strings.
		pushEventLoad(FLEventCode.HTTP_SearchUser,key,mHttpPageParam.getLast(),"20");
	}

	@Override
	public void onStartRun(PulldownableListView listView) {
		// Pull-down restarts the search at "0" with the same page size of 20.
		pushEventRefresh(FLEventCode.HTTP_SearchUser,key,"0","20");
	}

	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// On failure the current list stays as it was.
		if(event.isSuccess()){
			addFriendAdapter.replaceAll((List<User>) event.getReturnParamAtIndex(0));
		}
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.isSuccess()){
			// Appends the next page after the users already shown.
			addFriendAdapter.addAll((List<User>) event.getReturnParamAtIndex(0));
		}
	}
	
	private class AddFriendAdapter extends SetBaseAdapter<User> {
		
		private class ViewHolder {
			private ImageView head;
			private ImageView tip;
			private TextView name;
			private TextView content;
			
			public ViewHolder(View v) {
				head = (ImageView) v.findViewById(R.id.head);
				tip = (ImageView) v.findViewById(R.id.tip);
				name = (TextView) v.findViewById(R.id.name);
				content = (TextView) v.findViewById(R.id.content);
				// Hidden until setValue finds a non-empty intro.
				content.setVisibility(View.GONE);
			}
			
			public void setValue(User object) {
				XApplication.setBitmapEx(head, object.getAvatar_thumb(),R.drawable.default_user_icon);
				tip.setVisibility(View.GONE);
				name.setText(object.getName());
				// Both branches set visibility because a recycled row may still carry the state of
				// the previous user.
				if(!TextUtils.isEmpty(object.getIntro())){
					content.setVisibility(View.VISIBLE);
					content.setText(object.getIntro());
				}else{
					content.setVisibility(View.GONE);
				}
			}
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// The new row's holder is stored as its tag, so a recycled convertView reuses the
				// child views already looked up.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_friendcontacter, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.setValue((User) getItem(position));

			return convertView;
		}
		
	}
}

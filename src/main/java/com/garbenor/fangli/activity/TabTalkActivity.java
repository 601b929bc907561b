/*
 * Recent-chat tab, built on RecentChatActivity, with a search box that filters chats by name or by
 * the name's pinyin. The base class passes each chat collection through onFilterRecentChats, which
 * keeps the unfiltered copy in recentChats so afterTextChanged can filter it again as the user
 * types. The admin account gets a logout button in the title bar and everyone else gets a button
 * that opens SelectMember. Event handlers keep MainActivity's unread count current and remove
 * recent chats when a friend is deleted or blacklisted.
 */
package com.garbenor.fangli.activity;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.adapter.MyRecentChatAdapter;
import com.garbenor.fangli.view.AutoHideInputMethodListView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.RecentChat;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.ui.simpleimpl.RecentChatActivity;
import com.garbenor.im.ui.simpleimpl.RecentChatAdapter;
import com.garbenor.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class TabTalkActivity extends RecentChatActivity implements View.OnClickListener,
		TextWatcher {

	private EditText search;
	private ImageView clean;
	/**
	 * Last unfiltered chat collection from the base class; it is null until onFilterRecentChats
	 * first runs.
	 */
	private Collection<RecentChat> recentChats;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context  = this;
		Log.i("ACTIVITY", this.getClass().getName());
		search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(this);
		
		((AutoHideInputMethodListView)mListView).SetEditText(search);
		clean = (ImageView) findViewById(R.id.clean);
		clean.setVisibility(View.GONE);
		clean.setOnClickListener(this);
		// The local IM user id is compared with the admin account string.
		// onTitleRightButtonClicked uses the same test, so the button's label and its action
		// always match.
		if ("fangli_admin".equals(IMKernel.getLocalUser())) {
			addTextButtonInTitleRight(R.string.logout);
		} else {
			addImageButtonInTitleRight(R.drawable.nav_btn_bubble);
		}
		// Shows the current total unread count on MainActivity's tab when the screen is created.
		MainActivity.setChat_UnreadNumber(RecentChatManager.getInstance()
				.getUnreadMessageTotalCount());

		addAndManageEventListener(FLEventCode.AddIdToBlack_IM);
		addAndManageEventListener(EventCode.IM_DeleteFriend);
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fangli.NET_BROADCAST");
		// The receiver is registered in onStart and unregistered in onStop, so it only receives
		// broadcasts while the tab is visible, and each register has a matching unregister.
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected java.util.Collection<RecentChat> onFilterRecentChats(
			java.util.Collection<RecentChat> rcs) {
		// Keeps the unfiltered input so that later typing filters the full list, not an already
		// filtered one.
		recentChats = rcs;
		return FilterItems(recentChats);
	}
	
	@Override
	protected void onInitAttribute(FLBaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.tab_chat;
	}

	@Override
	public void onClick(View v) {
		if (v == clean) {
			search.setText("");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear icon is shown only while the search box has text.
		if (s.toString().length() > 0) {
			clean.setVisibility(View.VISIBLE);
		} else {
			clean.setVisibility(View.GONE);
		}
		// Before the first list load there is nothing to filter.
		if(recentChats!=null){
		    mAdapter.replaceAll(FilterItems(recentChats));
		}
	}

	protected Collection<RecentChat> FilterItems(Collection<RecentChat> items) {
		if (search != null) {
			String key = search.getText().toString();
			// The key is first passed through FLUtils.clearAllPlace. If it ends up empty, the
			// input collection is returned unchanged, so an empty box shows every chat.
			key=FLUtils.clearAllPlace(key);
			if (!TextUtils.isEmpty(key)) {
				List<RecentChat> filters = new ArrayList<RecentChat>();
				for (RecentChat t : items) {
					if (Filter(t, key)) {
						filters.add(t);
					}
				}
				return filters;
			}
		}
		return items;
	}

	/**
	 * A chat matches when its lowercased name or the pinyin of that name contains the lowercased
	 * key. For example, the name "Zhang" with the key "ZHA" matches on the name itself.
	 */
	protected boolean Filter(RecentChat no, String key) {
		if (no != null) {
			String pinyin = PinyinUtils.getPinyin(no.getName()).toLowerCase(
					Locale.getDefault());
			String src = no.getName().toLowerCase(Locale.getDefault());
			key = key.toLowerCase(Locale.getDefault());
			if (pinyin.contains(key) || src.contains(key)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected RecentChatAdapter onCreateRecentChatAdapter() {
		return new MyRecentChatAdapter(this);
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if ("fangli_admin".equals(IMKernel.getLocalUser())) {
			// Logout needs confirmation. Only the positive button logs out and opens
			// LoginActivity.
			showYesNoDialog(R.string.yes, R.string.no,
					R.string.sure_logout, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								FLApplication.loginOut();
								LoginActivity.launch(TabTalkActivity.this);
							}
						}
					});
		} else {
			// Non-admin users start a new chat by picking members, with both extra arguments left
			// empty.
			SelectMember.lunchActivity(this, "", "");
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.UnreadMessageCountChanged) {
			MainActivity.setChat_UnreadNumber(RecentChatManager.getInstance()
					.getUnreadMessageTotalCount());
		}
		else if(event.getEventCode()==EventCode.IM_DeleteFriend){
			if(event.isSuccess()){
				// Parameter 0 is the deleted friend's id, and that friend's recent chat is
				// removed.
				RecentChatManager.getInstance().deleteRecentChat((String)event.getParamAtIndex(0));
			}
		}else if(event.getEventCode()==FLEventCode.AddIdToBlack_IM){
			if(event.isSuccess()){
				// Parameter 0 is a list of ids, and only the first one is removed. For example,
				// ["a","b"] removes only the chat with "a"; a null or empty list changes nothing.
				List<String> lists=(List<String>)event.getParamAtIndex(0);
				if(lists==null||lists.size()<1){
					return ;
				}
				RecentChatManager.getInstance().deleteRecentChat(lists.get(0));
			}
		}
	}
}

// Stand-in for the maker's chat framework class com.garbenor.im.ui.simpleimpl.RecentChatActivity: the
// recent-chat list; a tap opens the chat through ActivityType, the list follows every change, and a
// bar tells when the chat connection is down (refreshed by mBroadcastReceiver).
package com.garbenor.im.ui.simpleimpl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.RecentChat;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.XBaseActivity;

import java.util.Collection;

public class RecentChatActivity extends XBaseActivity implements AdapterView.OnItemClickListener {

	protected Context context;
	protected ListView mListView;
	protected RecentChatAdapter mAdapter;
	/** Refreshes the connection bar; the app registers it for its connection broadcast. */
	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			updateConnectionBar();
		}
	};
	private View mConnectionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mListView = (ListView) findViewById(R.id.im_list);
		mConnectionBar = findViewById(R.id.im_net_tip);
		mAdapter = onCreateRecentChatAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		addAndManageEventListener(EventCode.UnreadMessageCountChanged);
		refresh();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.im_recentchat;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		updateConnectionBar();
	}

	private void refresh() {
		mAdapter.replaceAll(onFilterRecentChats(RecentChatManager.getInstance().getRecentChats()));
	}

	private void updateConnectionBar() {
		boolean bLoggedIn = IMKernel.getLocalUser() != null;
		mConnectionBar.setVisibility(bLoggedIn && !IMKernel.getInstance().isConnected() ? View.VISIBLE : View.GONE);
	}

	/** Hook: the rows to show out of all recent chats (newest first). */
	protected Collection<RecentChat> onFilterRecentChats(Collection<RecentChat> rcs) {
		return rcs;
	}

	protected RecentChatAdapter onCreateRecentChatAdapter() {
		return new RecentChatAdapter(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RecentChat rc = (RecentChat) mAdapter.getItem(position);
		ActivityType.launch(this, rc.getActivityType(), rc.getId(), rc.getName());
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.UnreadMessageCountChanged) {
			refresh();
		}
	}
}

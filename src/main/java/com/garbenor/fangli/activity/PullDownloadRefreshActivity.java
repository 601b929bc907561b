package com.garbenor.fangli.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.Event;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the pull-to-refresh list screens without paging. mListView is the layout's
 * PullToRefreshListView (one is put at the end of the layout when it has none). A refresh runs
 * once after onCreate and on every pull: onStartRun answers with pushEventRefresh; when that
 * event ends, successful or not, the base ends the pull and calls onRefreshEventEnd.
 */
public abstract class PullDownloadRefreshActivity extends XBaseActivity implements
		AdapterView.OnItemClickListener, PulldownableListView.OnPullDownListener {

	protected PullToRefreshListView mListView;

	private List<Event> mRefreshEvents = new ArrayList<Event>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = BottomLoadActivity.findView(findViewById(android.R.id.content), PullToRefreshListView.class);
		if (mListView == null) {
			mListView = new PullToRefreshListView(this);
			BottomLoadActivity.addListView(this, mRelativeLayoutTitle, mListView);
		}
		mListView.setOnPullDownListener(this);
		// The run's onStartRun comes from the main looper, after the subclass's onCreate.
		mListView.startRun();
	}

	/**
	 * Pushes the refresh request without the progress overlay (the list shows its own).
	 */
	protected void pushEventRefresh(int code, Object... params) {
		mRefreshEvents.add(pushEventEx(code, false, false, null, params));
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		for (int i = 0; i < mRefreshEvents.size(); i++) {
			if (mRefreshEvents.get(i) == event) {
				mRefreshEvents.remove(i);
				mListView.endRun();
				onRefreshEventEnd(event);
				return;
			}
		}
	}

	/**
	 * A refresh event pushed by pushEventRefresh has ended, successfully or not.
	 */
	protected void onRefreshEventEnd(Event event) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}

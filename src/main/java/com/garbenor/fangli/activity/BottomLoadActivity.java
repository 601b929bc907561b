package com.garbenor.fangli.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.HttpPageParam;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged list screens. mListView is the layout's ScrollBottomLoadListView (one is added
 * when the layout has none). Pulling it down calls onStartRun, reaching its end calls
 * onBottomLoad; the subclass answers with pushEventRefresh / pushEventLoad. When such an event
 * ends (successful or not) the base ends the list's refresh or load, takes the event's
 * HttpPageParam into mHttpPageParam and the list's "more" state, and calls onRefreshEventEnd /
 * onBottomLoadEventEnd; after a refresh an empty list shows the no-result text. The first
 * refresh starts after onCreate unless mIsCreateRefresh is cleared before super.onCreate.
 */
public abstract class BottomLoadActivity extends XBaseActivity implements AdapterView.OnItemClickListener,
		ScrollBottomLoadListView.OnScrollBottomListener, PulldownableListView.OnPullDownListener,
		AbsListView.OnScrollListener {

	/**
	 * Return params searched for the page param; runners put it at index 0 to 5.
	 */
	private static final int PAGE_PARAM_SEARCH = 10;

	protected ScrollBottomLoadListView mListView;
	protected HttpPageParam mHttpPageParam;
	protected boolean mIsCreateRefresh = true;
	/**
	 * Null until the no-result text is first shown.
	 */
	protected TextView mTextViewNoResult;

	private int mNoResultTextId = R.string.no_result;
	private List<Event> mRefreshEvents = new ArrayList<Event>();
	private List<Event> mLoadEvents = new ArrayList<Event>();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = findView(findViewById(android.R.id.content), ScrollBottomLoadListView.class);
		if (mListView == null) {
			mListView = new ScrollBottomLoadListView(this);
			addListView(this, mRelativeLayoutTitle, mListView);
		}
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollBottomListener(this);
		mListView.setOnPullDownListener(this);
		if (mIsCreateRefresh) {
			// The run's onStartRun comes from the main looper, after the subclass's onCreate.
			mListView.startRun();
		}
	}

	/**
	 * The first view of the type in the tree under v, depth first.
	 */
	static <T extends View> T findView(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = findView(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Puts listView below the views of the activity's layout, taking the rest of the height; it is
	 * the whole content (under the title bar) when there is no layout.
	 */
	static void addListView(Activity activity, View titleBar, ListView listView) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View layout = content.getChildCount() > 0 ? content.getChildAt(0) : null;
		if (layout instanceof LinearLayout && titleBar != null && titleBar.getParent() == layout) {
			layout = ((LinearLayout) layout).getChildAt(1);
		}
		if (layout instanceof LinearLayout && ((LinearLayout) layout).getOrientation() == LinearLayout.VERTICAL) {
			((LinearLayout) layout).addView(listView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		} else if (layout instanceof ViewGroup && !(layout instanceof AdapterView)) {
			((ViewGroup) layout).addView(listView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			LinearLayout root = new LinearLayout(activity);
			root.setOrientation(LinearLayout.VERTICAL);
			if (titleBar != null && titleBar.getParent() == null) {
				root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						activity.getResources().getDimensionPixelSize(R.dimen.core_title_height)));
			}
			root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			activity.setContentView(root);
		}
	}

	/**
	 * Pushes a first-page request without the progress overlay (the list shows its own).
	 */
	protected void pushEventRefresh(int code, Object... params) {
		mRefreshEvents.add(pushEventEx(code, false, false, null, params));
	}

	/**
	 * Pushes a next-page request without the progress overlay.
	 */
	protected void pushEventLoad(int code, Object... params) {
		mLoadEvents.add(pushEventEx(code, false, false, null, params));
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (removeEvent(mRefreshEvents, event)) {
			mListView.endRun();
			takePageParam(event);
			onRefreshEventEnd(event);
			// Checked once the subclass's onEventRunEnd has filled the list too.
			mHandler.post(mCheckNoResult);
		} else if (removeEvent(mLoadEvents, event)) {
			mListView.endLoad();
			takePageParam(event);
			onBottomLoadEventEnd(event);
		}
	}

	private static boolean removeEvent(List<Event> events, Event event) {
		for (int i = 0; i < events.size(); i++) {
			if (events.get(i) == event) {
				events.remove(i);
				return true;
			}
		}
		return false;
	}

	private void takePageParam(Event event) {
		if (!event.isSuccess()) {
			return;
		}
		for (int i = 0; i < PAGE_PARAM_SEARCH; i++) {
			Object o = event.getReturnParamAtIndex(i);
			if (o instanceof HttpPageParam) {
				mHttpPageParam = (HttpPageParam) o;
				mListView.hasMoreLoad(mHttpPageParam.hasMore());
				return;
			}
		}
	}

	/**
	 * A refresh event pushed by pushEventRefresh has ended, successfully or not.
	 */
	protected void onRefreshEventEnd(Event event) {
	}

	/**
	 * A load event pushed by pushEventLoad has ended, successfully or not.
	 */
	protected void onBottomLoadEventEnd(Event event) {
	}

	private Runnable mCheckNoResult = new Runnable() {
		@Override
		public void run() {
			// Rows besides the footers and the pull-down header; a header the screen adds (e.g. a
			// detail above its comments) counts as content.
			ListAdapter adapter = mListView.getAdapter();
			int count = adapter == null ? 0 : adapter.getCount() - mListView.getFooterViewsCount()
					- Math.min(1, mListView.getHeaderViewsCount());
			if (count <= 0) {
				onShowNoResultView();
			} else if (mTextViewNoResult != null) {
				mTextViewNoResult.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Shows the no-result text under the list's rows; it is made on the first call.
	 */
	protected void onShowNoResultView() {
		if (mTextViewNoResult == null) {
			mTextViewNoResult = new TextView(this);
			mTextViewNoResult.setGravity(Gravity.CENTER);
			int pad = SystemUtils.dipToPixel(this, 30);
			mTextViewNoResult.setPadding(pad, pad, pad, pad);
			mTextViewNoResult.setText(mNoResultTextId);
			LinearLayout holder = new LinearLayout(this);
			holder.addView(mTextViewNoResult, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			mListView.addFooterView(holder, null, false);
		}
		mTextViewNoResult.setVisibility(View.VISIBLE);
	}

	protected void setNoResultTextId(int resId) {
		mNoResultTextId = resId;
		if (mTextViewNoResult != null) {
			mTextViewNoResult.setText(resId);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

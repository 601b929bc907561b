/*
 * Wraps a ListView in a vertical layout with a header above it and a footer inside it. A downward
 * drag while the list is at its top grows the header; releasing far enough calls onRefresh, while
 * reaching the end of the list or tapping the footer calls onLoadMore. mRefreshing and mLoading
 * stop either request from starting twice until the owner calls onRefreshComplete or
 * onLoadMoreComplete. The footer is made in onFinishInflate, which must run before setMore.
 */
package com.garbenor.fangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.fanglijy.R;
import com.garbenor.utils.SystemUtils;

/**
 * A list with pull-down refresh and load-more. Pulling down at the top of the list past the
 * header height and releasing calls onRefresh; reaching the bottom (or tapping the footer) while
 * more is set calls onLoadMore. The owner ends each with onRefreshComplete / onLoadMoreComplete.
 * The list is the layout's ListView child, or one made here.
 */
public class PullDownListView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	public ListView mListView;

	private OnRefreshListioner mListener;
	private LinearLayout mHeader;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private LinearLayout mFooter;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	/**
	 * Full header height in pixels (50 dp); pulling this far arms a refresh, and the header grows
	 * to at most twice this.
	 */
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mDownY;
	private boolean mPulling;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mHasMore;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderHeight = SystemUtils.dipToPixel(context, 50);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeader.addView(mHeaderProgress);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(SystemUtils.dipToPixel(context, 8), 0, 0, 0);
		mHeaderText.setText(R.string.pull_refresh);
		mHeader.addView(mHeaderText);
		// The header starts at height 0, so it is hidden above the list; only its height changes
		// afterwards.
		addView(mHeader, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Takes the first ListView child from the layout; the loop stops as soon as one is found.
		for (int i = 0; i < getChildCount() && mListView == null; i++) {
			if (getChildAt(i) instanceof ListView) {
				mListView = (ListView) getChildAt(i);
			}
		}
		if (mListView == null) {
			mListView = new ListView(getContext());
			addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		Context context = getContext();
		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setMinimumHeight(SystemUtils.dipToPixel(context, 45));
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooter.addView(mFooterProgress);
		mFooterText = new TextView(context);
		mFooterText.setPadding(SystemUtils.dipToPixel(context, 8), 0, 0, 0);
		mFooterText.setText(R.string.pull_load_more);
		mFooter.addView(mFooterText);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		mFooter.setVisibility(View.GONE);
		// The footer goes into a holder that is added as a non-selectable list footer; setMore
		// then shows or hides the footer inside it.
		LinearLayout footerHolder = new LinearLayout(context);
		footerHolder.addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mListView.addFooterView(footerHolder, null, false);
		mListView.setOnScrollListener(this);
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		mListener = listener;
	}

	/**
	 * Whether another page can be loaded; the footer shows only while it can.
	 */
	public void setMore(boolean more) {
		mHasMore = more;
		mFooter.setVisibility(more ? View.VISIBLE : View.GONE);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_refresh);
		setHeaderHeight(0);
	}

	public void onLoadMoreComplete() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_load_more);
	}

	private void loadMore() {
		// Does nothing while a load or refresh runs, without a listener, or after setMore(false),
		// so repeated onScroll calls start only one load.
		if (mHasMore && !mLoading && !mRefreshing && mListener != null) {
			mLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterText.setText(R.string.pull_loading);
			mListener.onLoadMore();
		}
	}

	private void refresh() {
		mRefreshing = true;
		// Holds the header open at full height until onRefreshComplete sets it back to 0.
		setHeaderHeight(mHeaderHeight);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_refresh_refreshing);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}

	private boolean isListAtTop() {
		// An empty list counts as being at the top; otherwise the first item must be visible with
		// its top not above the list's padding.
		if (mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Claims the gesture only for a downward move beyond the touch slop while the list is
			// at its top and no refresh runs; upward moves stay with the list.
			if (!mRefreshing && ev.getY() - mDownY > mTouchSlop && isListAtTop()) {
				mPulling = true;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return super.onTouchEvent(ev);
		}
		// Half the finger travel becomes header height: a 160 px drag gives 80, so with a 100 px
		// header (50 dp at 2x density) the header shows 80 px and is still below the release
		// threshold.
		int pulled = (int) Math.max(0, (ev.getY() - mDownY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(Math.min(pulled, mHeaderHeight * 2));
			mHeaderText.setText(pulled >= mHeaderHeight ? R.string.pull_refresh_release_refresh : R.string.pull_refresh);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			// Only an ACTION_UP past the threshold refreshes; a cancel, or a short pull, just
			// collapses the header.
			if (pulled >= mHeaderHeight && ev.getAction() == MotionEvent.ACTION_UP) {
				refresh();
			} else {
				setHeaderHeight(0);
			}
			return true;
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires once the last row, the footer holder included, is visible; loadMore filters out
		// the repeated calls.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}

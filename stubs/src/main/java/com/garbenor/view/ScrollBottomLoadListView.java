// Stand-in for the maker's framework class com.garbenor.view.ScrollBottomLoadListView, written from the app's calls.
package com.garbenor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garbenor.fanglijy.R;

/**
 * A PulldownableListView with a footer ("bottom view") that loads the next page: when the list is
 * scrolled to its end (auto load) or when the footer is clicked, and only while hasMoreLoad(true)
 * holds and no load or run is going on. The footer's text view has the id R.id.tv.
 */
public class ScrollBottomLoadListView extends PulldownableListView implements View.OnClickListener {

	public interface OnScrollBottomListener {
		void onBottomLoad(ScrollBottomLoadListView view);
	}

	private View mBottomView;
	private View mBottomContent;
	private View mBottomProgress;
	private TextView mBottomText;
	private TextView mEmptyText;
	private OnScrollBottomListener mOnScrollBottomListener;
	private AbsListView.OnScrollListener mOnScrollListener;
	private boolean mIsAutoLoad = true;
	private boolean mHasMore;
	private boolean mIsLoading;

	public ScrollBottomLoadListView(Context context) {
		super(context);
		init();
	}

	public ScrollBottomLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mBottomView = LayoutInflater.from(getContext()).inflate(R.layout.fw_list_footer, this, false);
		mBottomContent = mBottomView.findViewById(R.id.fw_footer_content);
		mBottomProgress = mBottomView.findViewById(R.id.fw_footer_progress);
		mBottomText = (TextView) mBottomView.findViewById(R.id.tv);
		mEmptyText = (TextView) mBottomView.findViewById(R.id.fw_footer_empty);
		mBottomContent.setOnClickListener(this);
		addFooterView(mBottomView, null, false);
		updateBottomView();
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mIsAutoLoad && firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
					startLoad();
				}
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	/** The list keeps its own scroll listener for bottom loading; this one is called besides. */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setOnScrollBottomListener(OnScrollBottomListener listener) {
		mOnScrollBottomListener = listener;
	}

	/** false: the next page loads only when the footer is clicked. */
	public void setIsAutoLoad(boolean autoLoad) {
		mIsAutoLoad = autoLoad;
		updateBottomView();
	}

	/** Whether more pages exist; this also ends a load that is going on. */
	public void hasMoreLoad(boolean hasMore) {
		mHasMore = hasMore;
		mIsLoading = false;
		updateBottomView();
	}

	public void endLoad() {
		mIsLoading = false;
		updateBottomView();
	}

	public void showBottomView() {
		mBottomContent.setVisibility(View.VISIBLE);
	}

	public void hideBottomView() {
		mBottomContent.setVisibility(View.GONE);
	}

	/** The list's empty text, shown in the footer; null or empty hides it. */
	public void setText(String text) {
		mEmptyText.setText(text);
		mEmptyText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/** A click on the footer loads the next page. */
	@Override
	public void onClick(View v) {
		if (v == mBottomContent) {
			startLoad();
		}
	}

	private void startLoad() {
		if (!mHasMore || mIsLoading || mIsRunning) {
			return;
		}
		mIsLoading = true;
		updateBottomView();
		if (mOnScrollBottomListener != null) {
			mOnScrollBottomListener.onBottomLoad(this);
		}
	}

	private void updateBottomView() {
		mBottomProgress.setVisibility(mIsLoading ? View.VISIBLE : View.GONE);
		if (mIsLoading) {
			mBottomText.setText(R.string.fw_bottom_loading);
		} else if (!mHasMore) {
			mBottomText.setText(R.string.fw_bottom_load_nomore);
		} else {
			mBottomText.setText(mIsAutoLoad ? R.string.fw_bottom_load_more : R.string.fw_bottom_load_click);
		}
	}
}

package com.garbenor.fangli.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal strip showing every row of its adapter side by side; it rebuilds itself whenever
 * the adapter's data changes.
 */
public class HorizontalListView extends HorizontalScrollView {
	private LinearLayout mContainer;
	private ListAdapter mAdapter;
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillViews();
	}

	/**
	 * Scrolls to the end of the strip, so the last rows (the newest ones) are in sight.
	 */
	public void resetPosition() {
		post(new Runnable() {
			@Override
			public void run() {
				fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * Row views are reused by position, as a list view would pass them back.
	 */
	private void fillViews() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < mContainer.getChildCount() ? mContainer.getChildAt(i) : null;
			View v = mAdapter.getView(i, old, mContainer);
			if (v != old) {
				if (old != null) {
					mContainer.removeViewAt(i);
				}
				mContainer.addView(v, i);
			}
		}
		while (mContainer.getChildCount() > count) {
			mContainer.removeViewAt(count);
		}
	}
}

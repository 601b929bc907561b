/*
 * Keeps a horizontally scrolling row of text tabs, one per adapter page and titled by
 * getPageTitle, in step with a ViewPager. setViewPager makes this view the pager's page-change
 * listener and builds the tabs. A tap on a tab sets the pager's current item, and the
 * onPageSelected that follows recolours the tabs and scrolls the chosen one to the middle.
 * notifyDataSetChanged reads mViewPager, so it works only after setViewPager.
 */
package com.garbenor.fangli.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle.
 * Tapping a tab shows its page; the tab of the current page is highlighted and scrolled into
 * the middle.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private static final int COLOR_SELECTED = Color.rgb(30, 155, 232);
	private static final int COLOR_NORMAL = Color.rgb(100, 100, 100);

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		// The tabs sit in one wrapping LinearLayout, the scroll view's only child, so the row can
		// grow wider than the screen and scroll.
		addView(mTabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// setOnPageChangeListener keeps a single listener, so this replaces any listener set
		// earlier on the same pager.
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the tabs from the pager's adapter.
	 */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		int pad = SystemUtils.dipToPixel(getContext(), 15);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, 0, pad, 0);
			tab.setTextSize(16);
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Highlights the current page's tab right away, since the page already shown gets no
		// onPageSelected.
		selectTab(mViewPager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		// An out-of-range position only resets the colours and skips the scroll. With no tabs,
		// every position is out of range.
		if (position >= 0 && position < mTabLayout.getChildCount()) {
			final View tab = mTabLayout.getChildAt(position);
			post(new Runnable() {
				@Override
				public void run() {
					// Posted so the tab is laid out and its left and width are known. With a 400
					// px view and a tab at left 500 that is 100 wide, this scrolls to 500 - (400 -
					// 100) / 2 = 350. That shows 350 to 750, whose middle, 550, is the tab's
					// middle.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

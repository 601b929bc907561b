// Stand-in for the maker's framework class com.garbenor.adapter.CommonPagerAdapter, written from the app's calls.
package com.garbenor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A PagerAdapter of views; pages that are destroyed are handed back to getView for reuse. */
public abstract class CommonPagerAdapter extends PagerAdapter {

	private int mPageCount;
	private List<View> mRecycled = new ArrayList<View>();

	public void setPageCount(int count) {
		mPageCount = count;
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	/** convertView is a page view no longer shown, or null. */
	protected abstract View getView(View convertView, int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
		View v = getView(convertView, position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		mRecycled.add((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

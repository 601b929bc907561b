// Stand-in for the maker's framework class com.garbenor.adapter.SetBaseAdapter, written from the app's calls.
package com.garbenor.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A BaseAdapter over a list; subclasses only supply getView. */
public abstract class SetBaseAdapter<T> extends BaseAdapter {

	protected List<T> mListObject = new ArrayList<T>();

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public T getItem(int position) {
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The live backing list. */
	public List<T> getAllItem() {
		return mListObject;
	}

	/** Same as getAllItem. */
	public List<T> getData() {
		return mListObject;
	}

	public void replaceAll(Collection<T> collection) {
		mListObject.clear();
		if (collection != null) {
			mListObject.addAll(collection);
		}
		notifyDataSetChanged();
	}

	public void addAll(Collection<T> collection) {
		if (collection != null) {
			mListObject.addAll(collection);
		}
		notifyDataSetChanged();
	}

	/** Same as addAll. */
	public void addAllItem(Collection<T> collection) {
		addAll(collection);
	}

	public void addItem(T item) {
		mListObject.add(item);
		notifyDataSetChanged();
	}

	public void clear() {
		mListObject.clear();
		notifyDataSetChanged();
	}
}

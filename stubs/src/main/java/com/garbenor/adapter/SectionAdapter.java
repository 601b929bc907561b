// Stand-in for the maker's framework class com.garbenor.adapter.SectionAdapter, written from the app's calls.
package com.garbenor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** Shows several adapters one after the other in one list. */
public class SectionAdapter extends BaseAdapter {

	protected List<BaseAdapter> mListAdapter = new ArrayList<BaseAdapter>();

	public void addSection(BaseAdapter adapter) {
		mListAdapter.add(adapter);
		notifyDataSetChanged();
	}

	public void clear() {
		mListAdapter.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (BaseAdapter a : mListAdapter) {
			count += a.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (BaseAdapter a : mListAdapter) {
			if (position < a.getCount()) {
				return a.getItem(position);
			}
			position -= a.getCount();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The section's own type shifted past the types of the sections before it. */
	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (BaseAdapter a : mListAdapter) {
			if (position < a.getCount()) {
				return typeOffset + a.getItemViewType(position);
			}
			position -= a.getCount();
			typeOffset += a.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	/** The sum over the sections; 0 when there are none. */
	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (BaseAdapter a : mListAdapter) {
			count += a.getViewTypeCount();
		}
		return count;
	}

	@Override
	public boolean isEnabled(int position) {
		for (BaseAdapter a : mListAdapter) {
			if (position < a.getCount()) {
				return a.isEnabled(position);
			}
			position -= a.getCount();
		}
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (BaseAdapter a : mListAdapter) {
			if (position < a.getCount()) {
				return a.getView(position, convertView, parent);
			}
			position -= a.getCount();
		}
		return null;
	}
}

// Stand-in for the maker's framework class com.garbenor.adapter.MenuItemAdapter, written from the app's calls.
package com.garbenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.fanglijy.R;

/** Rows of text for a dialog menu, in the order they are added. */
public class MenuItemAdapter extends SetBaseAdapter<MenuItemAdapter.MenuItem> {

	public static class MenuItem {
		public final int mId;
		public final int mTextId;

		public MenuItem(int id, int textId) {
			mId = id;
			mTextId = textId;
		}
	}

	private Context mContext;

	public MenuItemAdapter(Context context) {
		mContext = context;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).mId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fw_menu_item, parent, false);
		}
		((TextView) convertView).setText(getItem(position).mTextId);
		return convertView;
	}
}

/*
 * Keeps menu rows in the order addItem gives them and draws each one as a plain TextView built in
 * code, with no layout file. getItemId gives the row's own MenuItem id, so a click handler can
 * tell which entry was chosen from its id argument.
 */
package com.garbenor.fangli.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a dialog menu in insertion order. A row shows its text when one is given, otherwise
 * the string resource.
 */
public class MoodDetailsMenuItemAdapter extends BaseAdapter {

	public static class MenuItem {
		public int id;
		public int textResId;
		public String text;

		public MenuItem(int id, int textResId, String text) {
			this.id = id;
			this.textResId = textResId;
			this.text = text;
		}
	}

	private Context context;
	private List<MenuItem> items = new ArrayList<MenuItem>();

	public MoodDetailsMenuItemAdapter(Context context) {
		this.context = context;
	}

	public void addItem(MenuItem item) {
		items.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the MenuItem, not from the position. Duplicate ids are not checked, so
		// two rows with the same id cannot be told apart by id.
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This cast relies on every recycled view having been built below as a TextView.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			// 16 dip is converted to pixels so the padding is the same physical size on any
			// density. setTextSize(16) is read as scaled pixels.
			int pad = SystemUtils.dipToPixel(context, 16);
			tv.setPadding(pad, pad, pad, pad);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextSize(16);
		}
		MenuItem item = items.get(position);
		if (item.text != null) {
			tv.setText(item.text);
		} else {
			// Used only when text is null, so textResId must then be a real string resource.
			tv.setText(item.textResId);
		}
		return tv;
	}
}

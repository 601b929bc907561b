// Stand-in for the maker's chat framework class com.garbenor.im.ui.simpleimpl.AbsBaseAdapter: a list adapter
// whose rows keep a ViewHolder made and filled by the subclass.
package com.garbenor.im.ui.simpleimpl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbsBaseAdapter extends BaseAdapter {

	protected final Context mContext;
	protected final List<Object> mListObject = new ArrayList<Object>();

	public AbsBaseAdapter(Context context) {
		mContext = context;
	}

	public void replaceAll(Collection<?> items) {
		mListObject.clear();
		mListObject.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public Object getItem(int position) {
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(onGetLayoutId(), parent, false);
			holder = onCreateViewHolder();
			onSetViewHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		onUpdateView(holder, getItem(position), position);
		return convertView;
	}

	protected abstract int onGetLayoutId();

	protected abstract ViewHolder onCreateViewHolder();

	protected abstract void onSetViewHolder(ViewHolder holder, View convertView);

	protected abstract void onUpdateView(ViewHolder holder, Object item, int position);

	public static class ViewHolder {
	}
}

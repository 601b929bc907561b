package com.garbenor.fangli.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter whose rows are built by its owner through CommonBaseAdaperInterface. A new row
 * keeps its ViewHolder in the view's tag; a reused row gets its holder back from the tag.
 */
public class CommonBaseAdapter<T> extends BaseAdapter {

	public interface CommonBaseAdaperInterface {
		View createItemView();

		ViewHolder createItemHolder(View view);

		/**
		 * True when convertView cannot be reused for a row (for example null, or built for
		 * another row type).
		 */
		boolean checkeCreateNewView(View convertView);
	}

	private List<T> mListObject = new ArrayList<T>();
	private CommonBaseAdaperInterface mInterface;

	public void setOnBaseAdaperInterface(CommonBaseAdaperInterface i) {
		mInterface = i;
	}

	/**
	 * A null collection empties the list.
	 */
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

	public void addItem(T item) {
		mListObject.add(item);
		notifyDataSetChanged();
	}

	public void removeItem(T item) {
		mListObject.remove(item);
		notifyDataSetChanged();
	}

	public int indexOf(Object item) {
		return mListObject.indexOf(item);
	}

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (mInterface.checkeCreateNewView(convertView)) {
			convertView = mInterface.createItemView();
			holder = mInterface.createItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.updateView(getItem(position));
		return convertView;
	}
}

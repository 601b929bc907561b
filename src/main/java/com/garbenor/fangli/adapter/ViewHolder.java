package com.garbenor.fangli.adapter;

import android.view.View;

/**
 * Row holder used by CommonBaseAdapter. The adapter keeps it in the row view's tag and hands it
 * the row's item on every bind.
 */
public abstract class ViewHolder {
	/**
	 * The row root view this holder was built for.
	 */
	protected View mParentView;

	public ViewHolder(View view) {
		mParentView = view;
	}

	/**
	 * Binds one item of the adapter to the row.
	 */
	public abstract void updateView(Object data);
}

// Stand-in for the maker's framework class com.garbenor.view.PullToRefreshListView, written from the app's calls.
package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;

/** A pull-to-refresh list with the default header and no bottom loading. */
public class PullToRefreshListView extends PulldownableListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

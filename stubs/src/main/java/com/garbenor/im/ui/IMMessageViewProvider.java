// Stand-in for the maker's chat framework class com.garbenor.im.ui.IMMessageViewProvider: makes the list row
// of a chat message; the factory set here picks the provider for each message.
package com.garbenor.im.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.im.XMessage;

public abstract class IMMessageViewProvider {

	/** Hears taps on a row's views (the view's id tells which). */
	public interface OnViewClickListener {
		void onViewClicked(XMessage m, int viewId);
	}

	private static IMMessageViewProviderFactory sFactory = new IMMessageViewProviderFactory();

	protected final Context mContext;
	protected final OnViewClickListener mOnViewClickListener;

	public IMMessageViewProvider(Context context, OnViewClickListener viewClickListener) {
		mContext = context;
		mOnViewClickListener = viewClickListener;
	}

	public static void setIMMessageViewProviderFactory(IMMessageViewProviderFactory factory) {
		sFactory = factory;
	}

	public static IMMessageViewProviderFactory getIMMessageViewProviderFactory() {
		return sFactory;
	}

	public abstract View getView(XMessage m, View convertView, ViewGroup parent);
}

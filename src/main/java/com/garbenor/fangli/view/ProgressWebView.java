/*
 * Adds a horizontal ProgressBar as a child of the WebView and drives it from a WebChromeClient:
 * each progress update sets its value and shows it until progress reaches 100, when it is hidden.
 */
package com.garbenor.fangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.garbenor.utils.SystemUtils;

/**
 * A WebView with a thin loading bar along its top edge, shown while a page loads.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private ProgressBar mProgressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(View.GONE);
		// The bar is placed at the top-left corner, full width and 3 dp high.
		addView(mProgressBar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
				SystemUtils.dipToPixel(context, 3), 0, 0));
		// A WebView keeps one WebChromeClient, so setting another one later replaces this one and
		// the bar stops updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}

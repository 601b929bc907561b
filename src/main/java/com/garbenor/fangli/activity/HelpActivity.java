/*
 * Shows help content in a progress web view. onCreate builds the view first and then pushes
 * HTTP_HelpInfo. When that event succeeds, onEventRunEnd loads the returned HTML string into the
 * view. launch and onBackPressed play matching slide animations, and every touch-down hands focus
 * to the web view.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.view.ProgressWebView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

public class HelpActivity extends XBaseActivity {
	private ProgressWebView mWebView;
	
	/**
	 * Setting a client keeps link navigation inside this view; the page-finished hook only defers
	 * to the default.
	 */
	protected WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	};
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Log.i("ACTIVITY", this.getClass().getName());
		initView();
		// The request is pushed after initView so that mWebView exists when the result arrives.
		pushEvent(FLEventCode.HTTP_HelpInfo);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.setting_help;
		baseAttribute.mAddBackButton = true;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mWebView = (ProgressWebView) findViewById(R.id.wv);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(mWebViewClient);
		// The WebView is focusable, and dispatchTouchEvent grants it focus on each
		// touch-down.
		mWebView.setFocusableInTouchMode(true);
		mWebView.setFocusable(true);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == FLEventCode.HTTP_HelpInfo) {
			if (event.isSuccess()) {
				// The first return value is an HTML string, loaded against a fixed base URL so
				// relative links resolve; on failure nothing is loaded.
				String info = (String) event.getReturnParamAtIndex(0);
				mWebView.loadDataWithBaseURL("http://www.helpsite.example", info, "text/html","utf-8","");
			}
		}
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, HelpActivity.class);
		activity.startActivity(intent);
		// The right-to-left slide here is mirrored by the left-to-right slide in onBackPressed.
		activity.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent arg0) {
		// Focus is requested before the event is passed on, so the web view is focused when it
		// receives the touch.
		if (arg0.getAction() == MotionEvent.ACTION_DOWN) {
			mWebView.requestFocus();
			mWebView.requestFocusFromTouch();
		}
		return super.dispatchTouchEvent(arg0);
	}
}

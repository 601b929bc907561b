/*
 * Shows the user agreement as HTML: onCreate enables JavaScript on a WebView and pushes
 * HTTP_GetGreement. On success, onEventRunEnd loads the returned string into the WebView; on
 * failure the page stays empty.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class UseraGreementActivity extends XBaseActivity{
	private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useragreemen);
		mWebView = (WebView) findViewById(R.id.useragreemen);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// There are no parameters, and the result is handled in onEventRunEnd.
		pushEvent(FLEventCode.HTTP_GetGreement, null);
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == FLEventCode.HTTP_GetGreement){
			if(event.isSuccess()){
				String agreement = (String) event.getReturnParamAtIndex(0);
				// The HTML is passed as a UTF-8 string, with null for both the base URL and the
				// history URL.
				mWebView.loadDataWithBaseURL(null,agreement,"text/html","UTF-8",null);
			}
		}
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.user_protocol;
		ba.mAddBackButton = true;
	}
	public static void launch(Activity activity){
		Intent intent = new Intent(activity,UseraGreementActivity.class);
		activity.startActivity(intent);
	}
}

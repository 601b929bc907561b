/*
 * Shows one notice fetched by id. On create it sends HTTP_GetNoticeData, and when that event ends
 * successfully it fills the name, the time and a WebView with the notice HTML. An optional
 * title-bar button adds the notice to or removes it from favorites: adding sends a push-type
 * AddCollection, removing sends the stored collection id, and each result updates the Notify
 * object and the button icon. The notify field stays null until the fetch succeeds, so until then
 * the button does nothing.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.AddCollection;
import com.garbenor.fangli.modle.Notify;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotifyDetailActivity extends XBaseActivity implements Runnable{

	@SuppressLint("SimpleDateFormat") 
	private static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	private WebView mWebView;
	private TextView name;
	private TextView time;
	private ImageView rightView;
	private Notify notify;
	
	/**
	 * Defaults to "" so a missing extra fails the isEmpty check below.
	 */
	String id = "";
	/**
	 * Shows the favorite button unless the caller passes false.
	 */
	boolean right = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", NotifyDetailActivity.this.getClass().getName());
		
		if(getIntent().hasExtra("id")){
			id = getIntent().getStringExtra("id");
		}
		if(TextUtils.isEmpty(id)){
			// finish() only schedules the close; the rest of onCreate still runs and sends the
			// request.
			finish();
		}
		
		initControl();
		/*
		 *判断是否显示收藏按钮 
		 */
		if(getIntent().hasExtra("right")){
			right = getIntent().getBooleanExtra("right", true);
		}
		if(right){
			// rightView stays null when right is false; update checks right first, and the collect
			// result events can only come from the title-button handler, which also checks right.
			rightView = (ImageView) addImageButtonInTitleRight(R.drawable.nav_btn_collect);
		}
		
		pushEvent(FLEventCode.HTTP_GetNoticeData, id);
	}
	
	/**
	 * 控件初始化
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void initControl(){
		name = (TextView) findViewById(R.id.name);
		time = (TextView) findViewById(R.id.time);
		mWebView = (WebView) findViewById(R.id.wv);
	
		
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		mWebView.setWebViewClient(mWebViewClient);
		// The WebView is not focusable at first; dispatchTouchEvent asks for focus on each
		// ACTION_DOWN instead.
		mWebView.setFocusableInTouchMode(false);
		mWebView.setFocusable(false);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Does nothing before the notice has loaded, because notify is still null.
		if(right && notify != null){
			// Not yet collected sends an add request with the notice id; otherwise the delete
			// request sends the collection id saved from the earlier add or from the fetched data.
			if(!notify.isIscollect()){
				AddCollection collection = new AddCollection(AddCollection.Type_Push);
				collection.setPush(id);
				pushEvent(FLEventCode.HTTP_AddCollect, collection);
			}else{
				pushEvent(FLEventCode.HTTP_DeleteCollect, notify.getColloect_id());
			}
		}
		
	}
	
	protected void update(Notify notify){
		this.notify = notify;
		if(right){
			// Only the collected icon is set here; otherwise the button keeps the uncollected icon
			// it was created with.
			if(notify.isIscollect()){
				rightView.setImageResource(R.drawable.nav_btn_collected);
			}
		}
		name.setText(notify.getName());
		time.setText(mSimpleDateFormat.format(new Date(notify.getTime()*1000L)));
		// The HTML string is loaded with that base URL, so relative links and images resolve
		// against that host.
		mWebView.loadDataWithBaseURL("http://www.demo-school.example", notify.getContent(), "text/html", "utf-8", "");
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.tab_chat_notifydetail;
	}
	
	/**
	 * Entry point that puts the notice id and the button flag into the extras that onCreate reads.
	 */
	public static void lunch(Activity activity,String  notifyid, boolean right){
		Intent intent = new Intent(activity, NotifyDetailActivity.class);
		intent.putExtra("id", notifyid);
		intent.putExtra("right", right);
		activity.startActivity(intent);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == FLEventCode.HTTP_GetNoticeData){
			if(event.isSuccess()){
				update((Notify) event.getReturnParamAtIndex(0));
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_AddCollect){
			if(event.isSuccess()){
				mToastManager.show(R.string.tab_chat_collectionsuccess);
				notify.setIscollect(true);
				// Keeps the collection id from the add result so a later delete can send it.
				notify.setColloect_id((String) event.getReturnParamAtIndex(0));
				rightView.setImageResource(R.drawable.nav_btn_collected);
			}else{
				mToastManager.show(R.string.tab_chat_collectionfail);
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_DeleteCollect){
			if(event.isSuccess()){
				mToastManager.show(R.string.tab_chat_discollection);
				rightView.setImageResource(R.drawable.nav_btn_collect);
				notify.setIscollect(false);
			}else{
				mToastManager.show(R.string.tab_chat_discollectionfail);
			}
		}
	}

	/**
	 * Setting any WebViewClient makes the WebView load clicked links itself instead of handing
	 * them to another app.
	 */
	protected WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	};

	protected WebChromeClient mWebChromeClient = new WebChromeClient() {
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mWebView.requestFocus();
			mWebView.requestFocusFromTouch();
		}
		return super.dispatchTouchEvent(ev);
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending post of this activity, as a Runnable, from the WebView's message
        // queue.
        mWebView.removeCallbacks(this);
    }

	@Override
	public void run() {
		
	}
}

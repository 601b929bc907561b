/*
 * Shows a splash screen and then routes the user onward. onCreate asks for a start image through
 * an event and binds the views. It also arms two chained 1500 ms delays on the shared Handler, so
 * the routing decision comes about 3000 ms after start. onEventRunEnd paints the returned image or
 * a local fallback. On later starts the user goes to MainActivity or LoginActivity and an update
 * check is pushed. On the first start the guide scroll view is shown instead, and its button does
 * the same routing.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.melrolin.xuexibang.util.SettingUtil;
import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.Http_BeginOrQipaoImg;
import com.garbenor.fanglijy.R;

@SuppressLint("ResourceAsColor")
@TargetApi(11)
public class StartActivity extends FLBaseActivity{
	private ScrollView pager;
	private Button start_page;
	private Http_BeginOrQipaoImg beginImg;
	private String isfirst;
	private Bitmap mBitmap;
	private RelativeLayout frame;
	/**
	 * Holds the delayed runnables; onDestroy clears them so no pending navigation fires after the
	 * activity is gone.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		getWindow().setContentView(R.layout.activity_start);
		pushEvent(FLEventCode.HTTP_GetBeginImg,null);
		frame=(RelativeLayout) findViewById(R.id.frame_layout);
		pager=(ScrollView) findViewById(R.id.start_scrollView);
		start_page=(Button) findViewById(R.id.start_page_bt);
		// The first 1500 ms wait only calls startpage, which waits another 1500 ms before
		// deciding.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startpage();
			}
		}, 1500);
		start_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (FLApplication.isCanLogin()) {
					MainActivity.launch(StartActivity.this);
				} else {
					LoginActivity.launch(StartActivity.this);
				}
				AndroidEventManager.getInstance().pushEvent(FLEventCode.HTTP_CheckUpdate);
				finish();
			}
		});
	}
	private void startpage(){
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A first start shows the guide pager and clears the flag, so routing waits for
				// the button; every later start routes right away.
				if(!isFirst()){
					if (FLApplication.isCanLogin()) {
						MainActivity.launch(StartActivity.this);
					} else {
						LoginActivity.launch(StartActivity.this);
					}
					AndroidEventManager.getInstance().pushEvent(FLEventCode.HTTP_CheckUpdate);
					finish();
				}else{
					pager.setVisibility(View.VISIBLE);
					setFirst();
				}
			}
		}, 1500);
	}
	protected boolean isFirst(){
		// Defaults to true when the key was never written, so a fresh install counts as a first
		// start.
		boolean isfirst = SettingUtil.getSetting_Boo(this, "isfirststartapp", true);
		return isfirst;
	}

	protected  void setFirst(){
		SettingUtil.setSetting_Boo(this, "isfirststartapp", false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		// Only the locally decoded fallback bitmap is stored in mBitmap, so only that one is
		// recycled here.
		UtilMethod.recycleBitmap(mBitmap);
	}
	
	@Override  
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == FLEventCode.HTTP_GetBeginImg) {
			beginImg = (Http_BeginOrQipaoImg) event.getReturnParamAtIndex(0);
			// A non-empty server URL is loaded into the frame with the bundled drawable as
			// placeholder; otherwise that drawable is decoded into mBitmap and set as the frame
			// background.
			if(!UtilMethod.isNull(beginImg.picurl)){
				XApplication.setBitmapEx(frame, beginImg.picurl, R.drawable.strat_page);
			}else {
				mBitmap =UtilMethod.readBitMap(this, R.drawable.strat_page);
				frame.setBackgroundDrawable(new BitmapDrawable(mBitmap));
			}
		}
	}
}

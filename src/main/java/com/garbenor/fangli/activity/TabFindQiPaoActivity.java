/*
 * Plays a screen of rising bubbles fetched 15 at a time. After each successful page, a
 * CreateQipaoThread posts one item every 1400 ms to the main-thread handler, which inflates a view
 * and animates it upward across the screen for 10 s. When a page is used up, the thread asks the
 * handler for the next page from findQiPao.offset, and the response starts a new thread, so the
 * cycle goes on while isCreatQipao is true and the screen isn't paused. onPause stops the thread
 * and clears the views, onResume restarts from offset 0, and "next" skips ahead to the following
 * page.
 */
package com.garbenor.fangli.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.Http_BeginOrQipaoImg;
import com.garbenor.fangli.modle.Http_FindQiPao;
import com.garbenor.fangli.modle.Http_FindQiPao_item;
import com.garbenor.fanglijy.R;

import java.util.ArrayList;

/***  气泡**/  
public class TabFindQiPaoActivity extends FLBaseActivity implements OnClickListener{
	
	private Http_FindQiPao findQiPao;
	/**
	 * qipaoViewID is given to every bubble view so onClick can tell bubbles from layout views;
	 * which bubble was tapped comes from its tag.
	 */
	private final int what_to_creatqipao =1,what_to_getqipao=2,qipaoViewID = 512;
	private RelativeLayout qipaodonghua_relativelayout;
	private View qipao_next,qipao_switch;
	/**
	 * Only the newest thread is kept; onPause and "next" interrupt that one.
	 */
	private CreateQipaoThread createQipaoThread;
	private View view;
	private ImageView imageView;
	private Bitmap mBitmap;
	
	private final String what_to_tag = "what_qipao_data";
	/**
	 * isCreatQipao is read by the worker thread before each item and stops it; isPaused stops a
	 * late response from starting a thread after onPause.
	 */
	private boolean isCreatQipao = false;
	private boolean isPaused = false;
	
	/**屏幕宽高**/
	private int screenX,screenY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabfindqipao);
		context = this;
		
		// The screen size sets the bubbles' random horizontal range and how far they rise.
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		screenX = dm.widthPixels;  
		screenY = dm.heightPixels;
		qipaodonghua_relativelayout = (RelativeLayout) findViewById(R.id.qipaodonghua_relativelayout);
		qipao_switch = findViewById(R.id.qipao_switch);
		qipao_switch.setOnClickListener(this);
		findViewById(R.id.qipao_next).setOnClickListener(this);
		
		// The background is requested once; it doesn't depend on the bubble pages.
		pushEvent(FLEventCode.HTTP_GetQiPaoImg, null);//请求背景
		qipao_next = findViewById(R.id.qipao_next);
		qipao_next.setOnClickListener(this);
		qipao_switch.setFocusable(false);
	}
	@SuppressLint("NewApi")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case what_to_creatqipao:
				Bundle bundle = msg.getData();
				Object obj = bundle.getSerializable(what_to_tag);
				Http_FindQiPao_item qiPao_item;
				if(obj!=null){
					qiPao_item = (Http_FindQiPao_item) obj;
					creat_qipao_item(qiPao_item);
				}
				break;
				case what_to_getqipao://获取气泡
					if(findQiPao!=null){
						// Asks for the next 15 bubbles from the offset the last response returned.
						// Before the first response arrives it asks from offset 0.
						pushEvent(FLEventCode.HTTP_GetQiPaoFind, 1 , findQiPao.offset,15);
					}else{
						pushEvent(FLEventCode.HTTP_GetQiPaoFind, 1 , 0,15);
					}
					break;

			default:
				break;
			}
		};
		
		// Each call overwrites the view and imageView fields. Bottom gravity makes new views start
		// at the bottom edge, and translationY goes from 0 to -screenY, so a bubble rises one
		// screen height in 10,000 ms. The x position moves between two random points in [0,
		// screenX), for example 0 to 1079 on a 1080-pixel-wide screen. Finished bubbles stay in
		// the layout until removeAllViews runs.
		private void creat_qipao_item(Http_FindQiPao_item qiPao_item){
			view = LayoutInflater.from(context).inflate(R.layout.view_qipao, null);
			imageView = (ImageView) view.findViewById(R.id.qipao_icon);
			FLApplication.displayImage(imageView, qiPao_item.bubble_pic, R.drawable.default_user_icon);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			qipaodonghua_relativelayout.addView(view,layoutParams);
			//创建重力属性
			qipaodonghua_relativelayout.setGravity(Gravity.BOTTOM);
			int fromx = (int) (Math.random() * screenX);
			int tox = (int) (Math.random() * screenX);
			ObjectAnimator animatorx = ObjectAnimator.ofFloat(view, "TranslationX", fromx,tox);//气泡x轴变化
			ObjectAnimator animatory = ObjectAnimator.ofFloat(view, "TranslationY", 0,-screenY);//气泡Y轴变化
			animatorx.setDuration(10000);
			animatory.setDuration(10000);
			
			AnimatorSet animatorSet = new AnimatorSet();
			
			animatorSet.play(animatorx).with(animatory);//x轴与y轴动画同时播放
			animatorSet.start();//启动动画
			view.setTag(qiPao_item);
			view.setId(qipaoViewID);
			view.setOnClickListener(TabFindQiPaoActivity.this);
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		qipaodonghua_relativelayout.removeAllViews();
		// mBitmap is only set when the bundled background was decoded in onEventRunEnd.
		UtilMethod.recycleBitmap(mBitmap);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The flag is cleared before the interrupt, so the thread stops at its flag check or at
		// the interrupted sleep, and doesn't request the next page.
		isCreatQipao = false;
		isPaused = true;
		if(createQipaoThread!=null){
			createQipaoThread.interrupt();
		}
		
		if(qipaodonghua_relativelayout!=null){
			qipaodonghua_relativelayout.removeAllViews();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		isCreatQipao = true;
		isPaused = false;
		// Each resume restarts from offset 0, not from the last offset.
		pushEvent(FLEventCode.HTTP_GetQiPaoFind, 1 , 0,15);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		int code = event.getEventCode();
		if(FLEventCode.HTTP_GetQiPaoFind == code){
			// Re-enables "next" whatever the result, after it was disabled on click.
			qipao_next.setClickable(true);
			if(event.isSuccess()){
				findQiPao = (Http_FindQiPao) event.getReturnParamAtIndex(0);
				// An empty page starts no thread, so the automatic paging stops until "next" is
				// tapped or the screen resumes.
				if(findQiPao.items!=null && findQiPao.items.size()>0 && !isPaused){
					isCreatQipao = true;
					createQipaoThread = new CreateQipaoThread(findQiPao.items);
					createQipaoThread.start();
				}
			}
		}else if(FLEventCode.HTTP_GetQiPaoImg == code){
			Http_BeginOrQipaoImg qipaoImg = (Http_BeginOrQipaoImg) event.getReturnParamAtIndex(0);
			// An empty picurl falls back to the bundled image, which is decoded into mBitmap so
			// onDestroy can recycle it.
			if(!UtilMethod.isNull(qipaoImg.picurl)){
				FLApplication.setBitmapEx(findViewById(R.id.tabfindqipao_bg), qipaoImg.picurl, R.drawable.qipao_bg);
			}else{
				mBitmap = UtilMethod.readBitMap(this, R.drawable.qipao_bg);
				findViewById(R.id.tabfindqipao_bg).setBackgroundDrawable(new BitmapDrawable(mBitmap));
			}
		}
		
	}
	public static void launchActivity(Activity activity){
		Intent intent = new Intent(activity,TabFindQiPaoActivity.class);
		activity.startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case qipaoViewID:
			Http_FindQiPao_item qiPao_item = (Http_FindQiPao_item) v.getTag();
			if(qiPao_item!=null){
				CircleMoodDetailsActivity.launch(this, qiPao_item.id,false);
			}
			break;
		case R.id.qipao_switch:
			//关闭
			finish();
			break;
		case R.id.qipao_next://下一组
				// Stops the running thread, then waits 100 ms off the main
				// thread before the handler requests the next page.
				qipao_next.setClickable(false);
				isCreatQipao = false;
				if(createQipaoThread!=null){
					createQipaoThread.interrupt();
				}
				qipaodonghua_relativelayout.removeAllViews();
				new Thread(){
					public void run() {
						try {
							sleep(100);
							handler.sendEmptyMessage(what_to_getqipao);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Spaces bubbles 1400 ms apart, so a full page of 15 takes about 21 s before the next page is
	 * requested.
	 */
	class CreateQipaoThread extends Thread{
		ArrayList<Http_FindQiPao_item> qiPao_items ;
		
		CreateQipaoThread(ArrayList<Http_FindQiPao_item> qiPao_items){
			this.qiPao_items = qiPao_items;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				for(int i=0;i<qiPao_items.size();i++){
					if(!isCreatQipao){
						return;
					}
					Message msg = new Message();
					msg.what = what_to_creatqipao;
					Bundle bundle = new Bundle();
					// The item travels to the handler as a Serializable in the message Bundle
					// under what_to_tag.
					bundle.putSerializable(what_to_tag, qiPao_items.get(i));
					msg.setData(bundle);
					handler.sendMessage(msg);
					sleep(1400);
				}
				// Reached only when the loop finishes without the flag being cleared or the thread
				// being interrupted.
				handler.sendEmptyMessage(what_to_getqipao);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
}

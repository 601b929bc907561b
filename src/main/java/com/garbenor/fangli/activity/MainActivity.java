package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.ShareUtils;
import com.garbenor.fangli.XLocationManager;
import com.garbenor.fangli.modle.UpdateInfo;
import com.garbenor.fangli.view.DownloadDialog;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;

/**
 * Tab container for the main screens. The "fangli_admin" account gets only the talk tab and no
 * badge listeners.
 */
public class MainActivity extends TabActivity implements EventManager.OnEventListener,XLocationManager.OnGetLocationListener{
	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", MainActivity.this.getClass().getName()); 
		// Registered so that showing the login screen finishes this activity (see onEventRunEnd).
		AndroidEventManager.getInstance().addEventListener(EventCode.LoginActivityLaunched, this,false);
		setContentView(R.layout.activity_main);
		ShareSDK.initSDK(this);
		ShareUtils.init(this);
		chat_unreadmsgnumber = (TextView) findViewById(R.id.chat_unreadnum);
		study_unreadmsgnumber = (TextView) findViewById(R.id.study_unreadmsgnumber);
		circle_unreadmsgnumber = (TextView) findViewById(R.id.circle_unreadmsgnumber);
		study_unreadmsgnumber_new = (TextView) findViewById(R.id.study_unreadmsgnumber_new);
		circle_unreadmsgnumber_new = (TextView) findViewById(R.id.circle_unreadmsgnumber_new);

		circle_unreadmsgnumber.setVisibility(View.INVISIBLE);
		chat_unreadmsgnumber.setVisibility(View.INVISIBLE);
		study_unreadmsgnumber.setVisibility(View.INVISIBLE);
		study_unreadmsgnumber_new.setVisibility(View.INVISIBLE);
		circle_unreadmsgnumber_new.setVisibility(View.INVISIBLE);
		
		// Admin layout has one tab and hides the ff view; none of the badge or push listeners
		// below are registered.
		if("fangli_admin".equals(IMKernel.getLocalUser())){
			addTab(TabTalkActivity.class, R.drawable.selector_tab_talk);
			findViewById(R.id.ff).setVisibility(View.GONE);
		}else{
			addTab(TabTalkActivity.class, R.drawable.selector_tab_talk);
			addTab(TabConstractActivity.class, R.drawable.selector_tab_constractor);
			addTab(TabStudyActivity.class, R.drawable.selector_tab_study);
			addTab(TabFindActivity.class, R.drawable.selector_tab_circle);
			addTab(TabMoreActivity.class, R.drawable.selector_tab_more);
			AndroidEventManager.getInstance().addEventListener(FLEventCode.IMPush_CircleAction, this, false);
			AndroidEventManager.getInstance().addEventListener(FLEventCode.IMPush_CircleNew, this, false);
			AndroidEventManager.getInstance().addEventListener(FLEventCode.IMPush_ListenWork, this, false);
			AndroidEventManager.getInstance().addEventListener(FLEventCode.IMPush_NewGrade, this, false);
			AndroidEventManager.getInstance().addEventListener(FLEventCode.IMPush_WorkAnswer, this, false);
			AndroidEventManager.getInstance().addEventListener(FLEventCode.IMPush_Praised, this, false);
			AndroidEventManager.getInstance().addEventListener(FLEventCode.HTTP_GETNEW, this, false);
			// Initial badge refresh. Parameter 1 is this class's name, which makes onEventRunEnd
			// apply the circle count.
			AndroidEventManager.getInstance().pushEvent(FLEventCode.HTTP_GETNEW, "0",MainActivity.class.getName());
			AndroidEventManager.getInstance().addEventListener(FLEventCode.HTTP_CheckUpdate, this, true);
			// 定位
			XLocationManager.requestGetLocation(MainActivity.this);
		}
	}
	
	
	@Override
	public void onGetLocationFinished(AMapLocation mapLocation, boolean bSuccess) {
		
	}
	
	/**
	 * The badge views are static, so these helpers assume a MainActivity has already run onCreate.
	 */
	public static void invisibleFindNew(){
		circle_unreadmsgnumber.setVisibility(View.INVISIBLE);
		circle_unreadmsgnumber_new.setVisibility(View.INVISIBLE);
	}
	
	public static void invisibleStydyNew(){
		study_unreadmsgnumber.setVisibility(View.INVISIBLE);
		study_unreadmsgnumber_new.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ShareSDK.initSDK(this);
		ShareUtils.init(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventListener(FLEventCode.HTTP_GETNEW, this);
		AndroidEventManager.getInstance().removeEventListener(FLEventCode.IMPush_CircleAction, this);
		AndroidEventManager.getInstance().removeEventListener(FLEventCode.IMPush_CircleNew, this);
		AndroidEventManager.getInstance().removeEventListener(FLEventCode.IMPush_ListenWork, this);
		AndroidEventManager.getInstance().removeEventListener(FLEventCode.IMPush_NewGrade, this);
		AndroidEventManager.getInstance().removeEventListener(FLEventCode.IMPush_WorkAnswer, this);
		AndroidEventManager.getInstance().removeEventListener(FLEventCode.IMPush_Praised, this);
	}
	
	private static TextView chat_unreadmsgnumber,study_unreadmsgnumber,circle_unreadmsgnumber;
	private static TextView study_unreadmsgnumber_new,circle_unreadmsgnumber_new;
	/**
	 * Text is set even when the count is zero and the badge is hidden.
	 */
	public static void setChat_UnreadNumber(int number){
        if(number>0){
        	chat_unreadmsgnumber.setVisibility(View.VISIBLE);
		}else{
			chat_unreadmsgnumber.setVisibility(View.INVISIBLE);
		}
		chat_unreadmsgnumber.setText(number+"");
	}
	
	/**
	 * "new" shows the dot, "empty" hides both views, and any other value is shown as the count
	 * text.
	 */
	protected void setCircle_UnreadNumber(String msg){
		
		if("new".equals(msg)){
			circle_unreadmsgnumber.setVisibility(View.INVISIBLE);
			circle_unreadmsgnumber_new.setVisibility(View.VISIBLE);
		}else if("empty".equals(msg)){
			circle_unreadmsgnumber.setVisibility(View.INVISIBLE);
			circle_unreadmsgnumber_new.setVisibility(View.INVISIBLE);
		}else{
			circle_unreadmsgnumber.setVisibility(View.VISIBLE);
			circle_unreadmsgnumber_new.setVisibility(View.INVISIBLE);
			circle_unreadmsgnumber.setText(msg);
		}
	}
	
	public void setStudy_UnreadNumber(String msg){
		if("new".equals(msg)){
			study_unreadmsgnumber.setVisibility(View.INVISIBLE);
			study_unreadmsgnumber_new.setVisibility(View.VISIBLE);
		}else if("empty".equals(msg)){
			study_unreadmsgnumber.setVisibility(View.INVISIBLE);
			study_unreadmsgnumber_new.setVisibility(View.INVISIBLE);
		}else{
			study_unreadmsgnumber.setVisibility(View.VISIBLE);
			study_unreadmsgnumber_new.setVisibility(View.INVISIBLE);
			study_unreadmsgnumber.setText(msg);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens. Item id 1 is the exit entry handled in
		// onOptionsItemSelected.
		menu.clear();
		menu.add(0, 1, 0, R.string.toast_exit);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == 1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.toast_ensuerexit);
			builder.setTitle(R.string.toast_ensuerexittitle);
			builder.setPositiveButton(R.string.verification_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Log out first, then tell listeners the login screen was launched, then
					// finish. System.exit ends the process so nothing keeps running afterwards.
					IMKernel.getInstance().logout();
					AndroidEventManager.getInstance().runEvent(EventCode.LoginActivityLaunched);
					MainActivity.this.finish();
					System.exit(0);
				}
			}).setNegativeButton(R.string.cancel, null).show();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Each tab is tagged by its class name and receives this activity's launch extras.
	 */
	protected void addTab(Class<?> cls,int iconId) {
		Bundle bundle = null;
		
		TabHost tabHost = getTabHost();
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(cls.getName());
		ImageView iView = (ImageView)LayoutInflater.from(this).inflate(R.layout.imageview_tab,null);
		iView.setImageResource(iconId);
		
		Intent intent = new Intent(this,cls);
		Intent data = getIntent();
		if(data != null){
			bundle = data.getExtras();
		}
		if(bundle != null){
			intent.putExtras(bundle);
		}
		
		tabSpec.setIndicator(iView).setContent(intent);
		tabHost.addTab(tabSpec);
		// Reselecting index 2 after every add leaves the third tab (study) showing once all five
		// are added.
		tabHost.setCurrentTab(2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of closing the tabs.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			moveTaskToBack(true);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public static void launch(Activity activity){
		Intent intent = new Intent(activity,MainActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		// Return params by index: 0 circle-has-new flag, 1 circle count, 2 seatwork count, 3
		// listen-work flag, 4 score flag. A null param defaults to false or 0.
		if (event.getEventCode() == FLEventCode.HTTP_GETNEW) {
			if (event.isSuccess()) {
				boolean group_new = false;
				if (event.getReturnParamAtIndex(0) != null) {
					group_new = (Boolean) event.getReturnParamAtIndex(0);
				}
				int group_new_num = 0;
				if (event.getReturnParamAtIndex(1) != null) {
					group_new_num = (Integer) event.getReturnParamAtIndex(1);
				}
				int seatwork_new_num = 0;
				if (event.getReturnParamAtIndex(2) != null) {
					seatwork_new_num = (Integer) event.getReturnParamAtIndex(2);
				}
				boolean listenwork_new = false;
				if (event.getReturnParamAtIndex(3) != null) {
					listenwork_new = (Boolean) event.getReturnParamAtIndex(3);
				}
				boolean score_new = false;
				if (event.getReturnParamAtIndex(4) != null) {
					score_new = (Boolean) event.getReturnParamAtIndex(4);
				}
				// Param 1 names the requester. FindListActivity clears the circle badge, while
				// MainActivity shows a positive count and marks TabFindActivity for a data
				// refresh.
				if (event.getParamAtIndex(1) != null) {
					String name = (String) event.getParamAtIndex(1);
					if (name.equals(FindListActivity.class.getName())) {
						setCircle_UnreadNumber("empty");
					}else if(name.equals(MainActivity.class.getName())){
						if(group_new_num>=1){
							setCircle_UnreadNumber(group_new_num+"");
							TabFindActivity.isUpdateSelfData = true;
						}else if(!group_new){
							setCircle_UnreadNumber("empty");
						}
					}
				}
				// With a count below 1 this replaces whatever the branch above set. For example, a
				// count of 0 with the new flag set shows the dot.
				if (group_new_num < 1) {
					if (group_new) {
						setCircle_UnreadNumber("new");
					} else {
						setCircle_UnreadNumber("empty");
					}
				}
				// Study badge: a seatwork count of 3 shows "3". Otherwise the dot appears if
				// listen-work or score is new, and the badge is hidden if neither is.
				if(seatwork_new_num >= 1){
					setStudy_UnreadNumber(seatwork_new_num + "");
				}else{
					if (listenwork_new || score_new) {
						setStudy_UnreadNumber("new");
					}else{
						setStudy_UnreadNumber("empty");
					}
				}
			}
		} else if (event.getEventCode() == FLEventCode.IMPush_CircleAction
				|| event.getEventCode() == FLEventCode.IMPush_CircleNew
				|| event.getEventCode() == FLEventCode.IMPush_Praised
				|| event.getEventCode() == FLEventCode.IMPush_ListenWork
				|| event.getEventCode() == FLEventCode.IMPush_NewGrade
				|| event.getEventCode() == FLEventCode.IMPush_WorkAnswer) {
			// Any push triggers a fresh badge query. Only circle-new and praised pushes pass this
			// class's name, so only they take the circle-count branch above.
			AndroidEventManager
					.getInstance()
					.pushEvent(
							FLEventCode.HTTP_GETNEW,
							"0",
							event.getEventCode() == FLEventCode.IMPush_CircleNew
									|| event.getEventCode() == FLEventCode.IMPush_Praised ? MainActivity.class
									.getName()
									: null);
		} else if (event.getEventCode() == FLEventCode.HTTP_CheckUpdate) {
			if (event.isSuccess()) {
				final UpdateInfo info = (UpdateInfo) event.getReturnParamAtIndex(0);
				if (info.isbUpdate()) {
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						
						@SuppressLint("NewApi")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both buttons share this listener, and only the positive one starts
							// the download.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								showDownloadDialog(info.getUrl());
							}
						}
					};
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setTitle(getResources().getString(R.string.update_new) + " v" + info.getVersion());
					b.setMessage(getResources().getString(R.string.update_new_time) + " " + info.getTime() + "\n" + info.getContent());
					b.setPositiveButton(R.string.update_update, listener);
					b.setNegativeButton(R.string.cancel, listener);
					
					b.create();
					b.show();
				}
			}
		} else if (event.getEventCode() == EventCode.LoginActivityLaunched) {
			finish();
		}
	}
	
	/**
	 * On failure the user can retry, which opens a new dialog for the same URL. Cancel does
	 * nothing.
	 */
	public void showDownloadDialog(final String url) {
		DownloadDialog download = new DownloadDialog(this,url,new DownloadDialog.DownLoadStatusListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFail() {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							showDownloadDialog(url);
						}
					}
				};
				new AlertDialog.Builder(MainActivity.this)
					.setMessage(R.string.re_download)
					.setPositiveButton(MainActivity.this.getString(R.string.re_try), listener)
					.setNegativeButton(android.R.string.cancel, listener)
					.show();
			}

			@Override
			public void onCancel() {
			}

		});

		download.show();		
	}
}

/*
 * Signs a user in and then routes them either to the main screen or to profile completion. The
 * form is prefilled with the last saved phone and checked locally, then a login event is pushed;
 * onEventRunEnd receives each result and chains the next step. A successful login saves the user
 * and pushes a completeness check. If that check returns true, the chat login runs and
 * MainActivity opens; otherwise a dialog shows while a two-second Timer posts through the Handler
 * to open the completion screen. A registered update-check listener can raise an update prompt
 * whose download offers retry on failure.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.melrolin.xuexibang.util.SettingUtil;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.modle.SchoolModle;
import com.garbenor.fangli.modle.UpdateInfo;
import com.garbenor.fangli.modle.User;
import com.garbenor.fangli.view.DownloadDialog;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.XBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends XBaseActivity implements View.OnClickListener{
	
	private String uid;
	private String pwd;
	private String phone;
    EditText uid_et;
    EditText pwd_et;
    Button login_bt;
    Button register_bt;
    Button forget_bt;
	private User user;
	private Timer timers;
	private SchoolModle  modle ;
	private DialogForSuccess dialog;
	
	/**
	 * What the Handler matches on; the TimerTask in toRfillInforMsg sends this code once.
	 */
	private final int USER_RFILLINFORMSG = 1;
	private String pass;
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		initView();
		Log.i("ACTIVITY",getClass().getName());
		
		// Registers for update-check results so that the HTTP_CheckUpdate branch of onEventRunEnd
		// receives them while this screen is alive.
		AndroidEventManager.getInstance().addEventListener(FLEventCode.HTTP_CheckUpdate,
					this,true);
		
	}
	
    public void initView(){
    	uid_et = (EditText)findViewById(R.id.uid_et);
    	pwd_et = (EditText)findViewById(R.id.pwd_et);
    	login_bt = (Button)findViewById(R.id.login_bt);
    	register_bt = (Button)findViewById(R.id.register_bt);
    	register_bt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    	forget_bt = (Button)findViewById(R.id.forget_bt);
    	forget_bt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    	
    	login_bt.setOnClickListener(this);
    	register_bt.setOnClickListener(this);
    	forget_bt.setOnClickListener(this);
    	
    	// The phone saved after the last successful login fills the id box; with no saved value
    	// the default is null and the box stays empty.
    	String userId = SettingUtil.getSetting_Str(this, SettingUtil.KEY_UserPhone, null);
		if(!TextUtils.isEmpty(userId))
			uid_et.setText(userId);
    }

	@Override
	public void onClick(View v) {
		if(v == login_bt){
			// The id is trimmed but the password is not, so leading or trailing spaces count
			// toward checkLogin's 6–16 length rule.
			uid = uid_et.getText().toString().trim();
			pwd = pwd_et.getText().toString();
			if(checkLogin(uid,pwd)){
				// The result comes back in onEventRunEnd; parameter index 0 there is this uid,
				// which is read back as the phone.
				pushEventEx(FLEventCode.HTTP_Login, false,true, "\u6b63\u5728\u767b\u5f55", uid, pwd);
			}
		}else if(v == register_bt){
			//注册
			PhoneVerificationActivity.launch(this,true);
		}else if(v == forget_bt){
			//忘记密码
			RMobilePhoneVerificationActivity.launch(this, false);
		}
	}
	
	/**
	 * Tests run in order and only the first failure is toasted. For example, with uid filled and
	 * pwd "abc12" (5 chars) it shows toast_pwd_length and returns false, while any length from 6
	 * through 16 inclusive passes.
	 */
	public boolean checkLogin(String uid,String pwd){
		boolean ok = false;
		if(TextUtils.isEmpty(uid)){
			mToastManager.show(R.string.toast_no_uid);
		}else if(TextUtils.isEmpty(pwd)){
			mToastManager.show(R.string.toast_no_pwd);
		}else if(pwd.length() > 16 || pwd.length() < 6){
			mToastManager.show(R.string.toast_pwd_length);
		}else{
			ok = true;
		}
		return ok;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == FLEventCode.HTTP_Login){
			if(event.isSuccess()){
				user = (User)event.getReturnParamAtIndex(0);
				// phone is the trimmed uid sent with the login; it is later used for the chat
				// login and handed to the completion screens.
				phone = (String)event.getParamAtIndex(0);
				FLVCardProvider.getInstance_2().UpdataUser(user);
				FLApplication.setUserID(user.getId());
				// The completeness check's result is handled in the HTTP_ChackRFillInfor branch
				// below, which relies on user and phone having been set just above.
				pushEvent(FLEventCode.HTTP_ChackRFillInfor, null);
				if(event.getReturnParamAtIndex(1) != null){
					String returnParamAtIndex = (String) event.getReturnParamAtIndex(1);
					SettingUtil.setSetting_Str(this, SettingUtil.KEY_UserPhone, phone);
				}
				SettingUtil.setSetting_Str(this, SettingUtil.KEY_UserPhone, phone);
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_CheckUpdate){
			if (event.isSuccess()) {
				final UpdateInfo info = (UpdateInfo) event.getReturnParamAtIndex(0);
				// When no update is flagged, nothing is shown.
				if (info.isbUpdate()) {
					// 更新
					DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(DialogInterface d, int which) {
							// Positive starts the download. Any other button only ends the app
							// when the update is marked important; otherwise the dialog just
							// closes.
							if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
								// 下载升级
								showDownloadDialog(info.getUrl());
							} else {
								// 取消
								if (info.isIs_important()) {
									// 重要升级，点击后退出应用程序
									IMKernel.getInstance().logout();
									// Runs this event synchronously after the chat logout and
									// before System.exit ends the process.
									AndroidEventManager.getInstance().runEvent(
											EventCode.LoginActivityLaunched);
									System.exit(0);
								}
							}
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// Not cancelable, so the user must press a button; that is what makes the
					// important-update exit path unavoidable.
					builder.setCancelable(false);
					builder.setTitle(new StringBuilder()
							.append(getResources().getString(R.string.update_new))
							.append(" v").append(info.getVersion()).toString());
					builder.setMessage(getResources()
							.getString(R.string.update_new_time)
							+ " "
							+ info.getTime() + "\n" + info.getContent());
					builder.setPositiveButton(R.string.update_update, onclick);
					builder.setNegativeButton(R.string.cancel, onclick);
					builder.create();
					builder.show();
				}
			} else {
				mToastManager.show(event.getFailMessage());
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_ChackRFillInfor){
			if(event.isSuccess()){
				// True leads to the chat login and the main screen. False leads to the dialog and
				// the delayed completion screen.
				boolean longin = (Boolean)event.getReturnParamAtIndex(0);    
				if(longin){
					/**
					 *  1.登录聊天服务器	
					 *  2.跳转转到主界面
					 */
					FLApplication.imLogin(phone,user.getId(), pwd);
					MainActivity.launch(this);
					finish();
				}else{
					// Hands the user data to the fill-in activity through a static call before any
					// screen is launched.
					RFillInInformationActivity.setUserMaeege(user.getId(),longin,phone,pwd);
					// The dialog is created once and reused, and the isShowing check keeps a
					// repeated result from showing it twice.
					if(dialog == null){
						dialog = new DialogForSuccess(this);
					}
					if(!dialog.isShowing()){
						dialog.show();
					}
					toRfillInforMsg();
				}
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}
	}
	public static void launch(Activity activity){
		Intent intent = new Intent(activity,LoginActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Each failure offers a retry that calls this method again with the same url, so the user can
	 * retry any number of times.
	 */
	public void showDownloadDialog(final String url) {
		new DownloadDialog(this, url, new DownloadDialog.DownLoadStatusListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFail() {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
							showDownloadDialog(url);
						}
					}
				};
				showYesNoDialog(R.string.re_try, R.string.re_download, listener);
			}

			@Override
			public void onCancel() {

			}
		}).show();
	}
	/**
	 * The Handler belongs to the main thread that creates the activity, so a message sent from the
	 * Timer's background thread is handled where UI work is allowed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USER_RFILLINFORMSG:
				// Stops the Timer's thread now that its single task has fired.
				timers.cancel();
				if(dialog!= null && dialog.isShowing()){
					dialog.dismiss();
				}
				UserCompleteInforMationActivity.launch(LoginActivity.this, false, uid,pwd);
				break;

			default:
				break;
			}
			
		};
	};
	/**
	 * Schedules one message 2000 ms later, so the dialog stays up about two seconds before the
	 * completion screen opens.
	 */
	private void toRfillInforMsg(){
		timers = new Timer();
		TimerTask task  = new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(USER_RFILLINFORMSG);
			}
		};
		timers.schedule(task, 2000);
	}

	@Override
	protected void onDestroy() {
		// timers stays null unless the incomplete-profile path has run.
		if (timers != null) {
			timers.cancel();
		}
		// Drops any pending message so the completion screen is not launched after this activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
	/**
	 * A title-less dialog showing the login_user layout while the delayed navigation is pending.
	 */
	private class DialogForSuccess extends Dialog{

		public DialogForSuccess(Context context, int theme) {
			super(context, theme);
		}

		public DialogForSuccess(Context context) {
			super(context);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The no-title feature must be requested before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.login_user);
		
		}
	}
}

/*
 * Lets the user switch three message notification options: new-message notifications, sound and
 * vibration. Each option is read from SettingUtil with a default of on, shown in its checkbox and
 * applied to IMConfigManager when the screen opens. After that, every checkbox change writes the
 * new value to both SettingUtil and IMConfigManager through one shared listener.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melrolin.xuexibang.util.SettingUtil;
import com.garbenor.core.BaseActivity;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.ui.XBaseActivity;

public class SettingNotificationActivity extends XBaseActivity {
	
	private CheckBox mCBNotifyAccept;
	private CheckBox mCBNotifySound;
	private CheckBox mCBNotifyVibration;
	/**
	 * Hold the stored values read in initView and are only read there; later toggles go straight
	 * to SettingUtil.
	 */
	private boolean mIsNotifyAccept;
	private boolean mIsNotifySound;
	private boolean mIsNotifyVibration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		initView();
    }
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setting_notification;
		ba.mAddBackButton = true;
	}
	
	private void initView() {
		mCBNotifyAccept = (CheckBox) findViewById(R.id.setting_notification_accept);
		mCBNotifySound = (CheckBox) findViewById(R.id.setting_notification_sound);
		mCBNotifyVibration = (CheckBox) findViewById(R.id.setting_notification_vibration);
		
		// Listeners are attached before the setChecked calls below, so a checkbox whose stored
		// value differs from its layout state also fires the listener, which writes that same
		// value back.
		mCBNotifyAccept.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mCBNotifySound.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mCBNotifyVibration.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		// A missing key counts as on, so with nothing stored all three options start enabled.
		mIsNotifyAccept = SettingUtil.getSetting_Boo(SettingNotificationActivity.this, SettingUtil.KEY_NotifyOn, true);
		mIsNotifySound = SettingUtil.getSetting_Boo(SettingNotificationActivity.this, SettingUtil.KEY_BeepOn, true);
		mIsNotifyVibration = SettingUtil.getSetting_Boo(SettingNotificationActivity.this, SettingUtil.KEY_VibrateOn, true);
		
		// IMConfigManager is set in both branches because setChecked fires the listener only when
		// the state changes, and the IM config must match storage either way.
		if (mIsNotifyAccept) {
			mCBNotifyAccept.setChecked(true);
			IMConfigManager.getInstance().setReceiveNewMessageNotify(true);
		} else {
			mCBNotifyAccept.setChecked(false);
			IMConfigManager.getInstance().setReceiveNewMessageNotify(false);
		}
		
		if (mIsNotifySound) {
			mCBNotifySound.setChecked(true);
			IMConfigManager.getInstance().setReceiveNewMessageSoundNotify(true);
		} else {
			mCBNotifySound.setChecked(false);
			IMConfigManager.getInstance().setReceiveNewMessageSoundNotify(false);
		}
		
		if (mIsNotifyVibration) {
			mCBNotifyVibration.setChecked(true);
			IMConfigManager.getInstance().setReceiveNewMessageVibrateNotify(true);
		} else {
			mCBNotifyVibration.setChecked(false);
			IMConfigManager.getInstance().setReceiveNewMessageVibrateNotify(false);
		}
	}
	
	/**
	 * Identifies the toggled box by reference, stores isChecked under that box's key and mirrors
	 * it into IMConfigManager; a box that is none of the three is ignored.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView == mCBNotifyAccept) {
				if (isChecked) {
					SettingUtil.setSetting_Boo(SettingNotificationActivity.this, SettingUtil.KEY_NotifyOn, true);
					IMConfigManager.getInstance().setReceiveNewMessageNotify(true);
				} else {
					SettingUtil.setSetting_Boo(SettingNotificationActivity.this, SettingUtil.KEY_NotifyOn, false);
					IMConfigManager.getInstance().setReceiveNewMessageNotify(false);
				}
			} else if (buttonView == mCBNotifySound) {
				if (isChecked) {
					SettingUtil.setSetting_Boo(SettingNotificationActivity.this, SettingUtil.KEY_BeepOn, true);
					IMConfigManager.getInstance().setReceiveNewMessageSoundNotify(true);
				} else {
					SettingUtil.setSetting_Boo(SettingNotificationActivity.this, SettingUtil.KEY_BeepOn, false);
					IMConfigManager.getInstance().setReceiveNewMessageSoundNotify(false);
				}
			} else if (buttonView == mCBNotifyVibration) {
				if (isChecked) {
					SettingUtil.setSetting_Boo(SettingNotificationActivity.this, SettingUtil.KEY_VibrateOn, true);
					IMConfigManager.getInstance().setReceiveNewMessageVibrateNotify(true);
				} else {
					SettingUtil.setSetting_Boo(SettingNotificationActivity.this, SettingUtil.KEY_VibrateOn, false);
					IMConfigManager.getInstance().setReceiveNewMessageVibrateNotify(false);
				}
			}
		}
	};
	
	/**
	 * Starts this screen with a right-to-left slide; onBackPressed plays the reverse slide.
	 */
	public static void launch(Activity act) {
		Intent it = new Intent(act,SettingNotificationActivity.class);
		act.startActivity(it);
		act.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
	}
	
	
}

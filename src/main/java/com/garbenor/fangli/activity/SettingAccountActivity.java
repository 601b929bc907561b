/*
 * Shows the account's bound phone number and links to phone binding and password change. loadView
 * reads the local user again on create and on every restart, so a number bound on another screen
 * shows up when the user comes back. The phone row opens binding only while no number is bound;
 * the password text always opens the change-password screen.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.modle.User;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

public class SettingAccountActivity extends XBaseActivity implements
		OnClickListener {
	private TextView mTextSettingPhone;
	private TextView mTextSettingPwd;
	private RelativeLayout mLayoutSettingPhone;
	private User mUser;
	/**
	 * Cached by loadView; onClick uses it to decide whether the phone row does anything.
	 */
	private String mBindPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		this.initView();
		this.loadView();
	}

	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setting_account;
		ba.mAddBackButton = true;

	}

	@SuppressLint("NewApi")
	private void initView() {
		mTextSettingPhone = (TextView) findViewById(R.id.setting_account_phone);
		mTextSettingPwd = (TextView) findViewById(R.id.setting_aacount_pwd);
		mLayoutSettingPhone = (RelativeLayout) findViewById(R.id.setting_phone_layout);
		mLayoutSettingPhone.setOnClickListener(this);
		mTextSettingPwd.setOnClickListener(this);
	}

	private void loadView() {
		mUser = FLApplication.getLocalUser();
		// Requires a local user, since getBindphone is called on it without a null check.
		mBindPhone = mUser.getBindphone();
		// With no number bound, the row shows red "unbound" text with an arrow and no padding.
		if (mBindPhone == null || mBindPhone.length() == 0) {
			mTextSettingPhone.setText(R.string.phone_unbind);
			mTextSettingPhone.setTextColor(Color.RED);
			mTextSettingPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.input_btn_arrow, 0);
			mTextSettingPhone.setPadding(0, 0, 0, 0);
		} else {
			mTextSettingPhone.setText(mBindPhone);
			mTextSettingPhone.setTextColor(Color.GRAY);
			mTextSettingPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Converts 15dp to pixels, rounded: at density 1.5, 15 × 1.5 + 0.5 = 23 px.
			float density = this.getResources().getDisplayMetrics().density;
			mTextSettingPhone.setPadding(0, 0, (int)(15*density+0.5f), 0);
		}
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, SettingAccountActivity.class);
		activity.startActivity(intent);
		// Slides the screen in from the right; onBackPressed plays the reverse animation.
		activity.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
	}

	@Override
	public void onClick(View v) {
		if (v == mLayoutSettingPhone) {
			// Tapping the phone row does nothing once a number is bound.
			if (mBindPhone == null || mBindPhone.length() == 0) {
				BindPhoneActivity.launch(this);
			}
		} else if (v == mTextSettingPwd) {
			ChangePwdActivity.launch(this);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		this.loadView();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
	}

}

/*
 * Changes the account password. The title bar's right text button reads the current, new and
 * repeated passwords and validates them in pwdIsOk. Only then does it push HTTP_ChangePwd with the
 * account name stored under the setting "httpuser". The reply comes back in onEventRunEnd, which
 * maps a status string to a toast. On status "1" it also saves the new password under the setting
 * "pwd" and closes with the back animation. A touch that no view takes hides the soft keyboard.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melrolin.xuexibang.util.SettingUtil;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

public class ChangePwdActivity extends XBaseActivity {


	private InputMethodManager manager;
	private String mAccount;
	private EditText mEditPwdNow;
	private EditText mEditPwdNew;
	private EditText mEditPwdVerif;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		addTextButtonInTitleRight(R.string.pwd_ok);
		initView();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setting_account_pwd;
		ba.mAddBackButton = true;
	}

	private void initView() {
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// An absent setting gives an empty account, which is still sent with the request.
		mAccount = SettingUtil.getSetting_Str(this, "httpuser", "");
		mEditPwdNow =  (EditText) findViewById(R.id.pwd_now);
		mEditPwdNew =  (EditText) findViewById(R.id.pwd_new);
		mEditPwdVerif =  (EditText) findViewById(R.id.pwd_verif);
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, ChangePwdActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_to_left_in,
				R.anim.right_to_left_out);
	}

	@Override
	protected void onTitleRightButtonClicked(View btn) {
		super.onTitleRightButtonClicked(btn);
		// Passwords are read untrimmed, so leading or trailing spaces count as characters.
		String oldPwd = mEditPwdNow.getText().toString();
		String pwd = mEditPwdNew.getText().toString();
		String rePwd = mEditPwdVerif.getText().toString();
		if (pwdIsOk(oldPwd, pwd, rePwd)) {
			pushEvent(FLEventCode.HTTP_ChangePwd, mAccount, oldPwd, pwd);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == FLEventCode.HTTP_ChangePwd) {
			if (event.isSuccess()) {
				String status = (String) event.getReturnParamAtIndex(0);
				// Status "1" saves and closes, "2" and "3" show their own toasts, and any other
				// value shows nothing.
				if ("1".equals(status)) {
					mToastManager.show(R.string.pwd_modify_success);
					// Parameter 2 is the new password, the third value pushed after the account
					// and the old password, so the stored password changes only after the server
					// reports success.
					SettingUtil.setSetting_Str(this, "pwd", (String) event.getParamAtIndex(2));
					finish();
					overridePendingTransition(R.anim.left_to_right_in,
							R.anim.left_to_right_out);
				} else if ("2".equals(status)) {
					mToastManager.show(R.string.pwd_modify_error);
				} else if ("3".equals(status)) {
					mToastManager.show(R.string.pwd_modify_fail);
				}
			} else {
				mToastManager.show(R.string.error);
			}
		}
	}

	/**
	 * Checks run in order and only the first failure is toasted: empty current, empty new, new
	 * length outside 6 to 16 inclusive, empty repeat, then mismatch. For example, a 5-character
	 * new password reports the length error even when the repeat is blank, while 6 and 16
	 * characters pass.
	 */
	private boolean pwdIsOk(String oldPwd, String pwd, String rePwd) {
		boolean ok = false;
		if (TextUtils.isEmpty(oldPwd)) {
			mToastManager.show(R.string.no_pwd);
		} else if (TextUtils.isEmpty(pwd)) {
			mToastManager.show(R.string.no_pwd);
		} else if (pwd.length() > 16 || pwd.length() < 6) {
			mToastManager.show(R.string.len_pwd);
		} else if (TextUtils.isEmpty(rePwd)) {
			mToastManager.show(R.string.no_repwd);
		} else if (!rePwd.equals(pwd)) {
			mToastManager.show(R.string.bad_pwd);
		} else {
			ok = true;
		}
		return ok;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches that no view consumed, so tapping blank space dismisses the
		// keyboard; the event still goes on to the base class.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}

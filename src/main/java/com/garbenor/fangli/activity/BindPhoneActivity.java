/*
 * Collects a phone number to bind to the account, checks it locally, and then requests a
 * verification code. A tap on the send button trims the entry and runs phoneIsOk, and the
 * HTTP_GetVerify event is pushed with the number only when that check passes. The reply arrives
 * later in onEventRunEnd, which reads a status string and either shows a toast or opens
 * VerificationActivity with the same number, closing this screen. launch and onBackPressed use
 * opposite slide animations, and a touch that no view takes hides the soft keyboard.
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
import android.widget.Button;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

public class BindPhoneActivity extends XBaseActivity
		implements View.OnClickListener {

	private EditText mEditPhoneNumber;
	private Button mButtonSendCode;

	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		initView();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.phone_bind;
		ba.mAddBackButton = true;
	}

	private void initView() {
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mEditPhoneNumber = (EditText) findViewById(R.id.phone_number);
		mButtonSendCode = (Button) findViewById(R.id.btn_send_verifcode);

		mButtonSendCode.setOnClickListener(this);
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, BindPhoneActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_to_left_in,
				R.anim.right_to_left_out);
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonSendCode) {
			String phoneStr = mEditPhoneNumber.getText().toString().trim();
			if (phoneIsOk(phoneStr)) {
				// Asynchronous: the outcome is handled in onEventRunEnd, not here.
				pushEvent(FLEventCode.HTTP_GetVerify, phoneStr, "3");
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Other event codes get only the base class handling.
		if (event.getEventCode() == FLEventCode.HTTP_GetVerify) {
			if (event.isSuccess()) {
				// Status "3" shows the already-bound toast and "1" moves on to code entry; any
				// other status does nothing visible.
				String status = (String) event.getReturnParamAtIndex(0);
				if ("3".equals(status)) {
					mToastManager.show(R.string.phone_bind_had);
				} else if ("1".equals(status)) {
					// Parameter 0 is the number this screen pushed, so the next screen receives
					// the same trimmed number that was sent.
					VerificationActivity.launch(this,
							(String) event.getParamAtIndex(0));
					finish();
					overridePendingTransition(R.anim.right_to_left_in,
							R.anim.right_to_left_out);
				}
			} else {
				mToastManager.show(R.string.error);
			}
		}
	}

	/**
	 * Returns true only for a non-empty string of exactly 11 characters; otherwise it shows one
	 * toast, checking emptiness first, so a blank entry reports no number rather than a bad
	 * length, while a 10- or 12-character entry reports a bad phone.
	 */
	private boolean phoneIsOk(String phone) {
		boolean ok = false;
		if (TextUtils.isEmpty(phone)) {
			mToastManager.show(R.string.no_phonenum);
		} else if (phone.length() != 11) {
			mToastManager.show(R.string.bad_phone);
		} else {
			ok = true;
		}
		return ok;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so tapping blank
		// space hides the focused field's keyboard; the event is still passed to the base class.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

}

/*
 * Sends the phone number from the Intent and the typed code as HTTP_BindPhone when the title-right
 * button is pressed. On success, the returned status "1" saves the phone on the local user, while
 * "2", "3" and "4" only show a toast. The page closes after any successful return, and a tap on
 * empty space hides the soft keyboard.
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

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.modle.User;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

public class VerificationActivity extends XBaseActivity {

	private EditText mEditVerification;
	private String mPhone;
	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", this.getClass().getName());
		// This title button submits the code; see onTitleRightButtonClicked.
		this.addTextButtonInTitleRight(R.string.verification_ok);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mEditVerification = (EditText) findViewById(R.id.verification_code);
		// Null when the page was not started through launch.
		mPhone = getIntent().getStringExtra("phone");
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.verification_title;
		ba.mAddBackButton = true;
	}

	public static void launch(Activity activity, String phone) {
		Intent intent = new Intent(activity, VerificationActivity.class);
		intent.putExtra("phone", phone);
		activity.startActivity(intent);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Trimmed, so input of only spaces counts as empty and shows a toast.
		String verification = mEditVerification.getText().toString().trim();
		if(!TextUtils.isEmpty(verification)){
			pushEvent(FLEventCode.HTTP_BindPhone, mPhone, verification);
		}else{
			mToastManager.show(R.string.no_codenum);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == FLEventCode.HTTP_BindPhone){
			// A failed event leaves the page open for a retry; any successful return closes it,
			// including an unknown status that shows no toast.
			if(event.isSuccess()){
				String status = (String) event.getReturnParamAtIndex(0);
				if("1".equals(status)){
					mToastManager.show(R.string.phone_bind_success);
					// Updates the cached local user so other pages see the bound phone.
					User user = FLApplication.getLocalUser();
					user.setBindphone(mPhone);
					FLVCardProvider.getInstance_2().UpdataUser(user);
				}else if("2".equals(status)){
					mToastManager.show(R.string.phone_bind_had);
				}else if("3".equals(status)){
					mToastManager.show(R.string.phone_bind_fail);
				}else if("4".equals(status)){
					mToastManager.show(R.string.verification_wrong);
				}
				finish();
				overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {  
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		}
		return super.onTouchEvent(event);
	}

}

/*
 * Asks for a phone number, requests a verification code for it and then opens the password-setting
 * screen. The title button runs the check and pushes HTTP_GetVerify; the result comes back through
 * onEventRunEnd, which either shows a toast and moves on or shows the error.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.ErrorBean;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

public class RMobilePhoneVerificationActivity extends XBaseActivity
{
	private EditText phoneEditText;
	private String phone;
	private boolean isReg=false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i("ACTIVITY", getClass().getName());
		// Taken from the extra written by launch(), before the base class sets up the screen.
		isReg=getIntent().getBooleanExtra("isReg", false);
		super.onCreate(savedInstanceState);
		
		this.addTextButtonInTitleRight(R.string.next);
		
		phoneEditText=(EditText) this.findViewById(R.id.phone);
		
		addAndManageEventListener(FLEventCode.HTTP_GetVerify);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.register_retrieve_pwd;
		ba.mAddBackButton = true;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		String phone=phoneEditText.getText().toString().trim();
		if(phoneIsOk(phone)){
			pushEvent(FLEventCode.HTTP_GetVerify, phone, "2");
		}
	}
	
	/**
	 * Checks only for an empty value and for an exact length of 11 characters; a 10-digit number
	 * gets the bad_phone toast.
	 */
	private boolean phoneIsOk(String phone){
		boolean isok=false;
		if(TextUtils.isEmpty(phone)){
			mToastManager.show(R.string.no_phonenum);
		}else if(phone.length()!=11){
			mToastManager.show(R.string.bad_phone);
		}else{
			isok=true;
		}
		return isok;
	}
	

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if(event.getEventCode() == FLEventCode.HTTP_GetVerify){
			
			if(event.isSuccess()){
				String result=(String) event.getReturnParamAtIndex(0);
				mToastManager.show(R.string.phone_one);
				// Reads the field again when the reply arrives and passes that number to the next
				// screen.
				String phone=phoneEditText.getText().toString().trim();
				RSetPasswordActivity.launch(this, phone);
			}else{
				// On failure, index 0 may hold an ErrorBean; without a message, the event's own
				// failure text is shown.
				ErrorBean err=(ErrorBean) event.getReturnParamAtIndex(0);
				if (err != null && err.getErrorMsg() != null) {
					Toast.makeText(this, err.getErrorMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, event.getFailMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	public static void launch(Activity activity, boolean isReg){
		Intent intent = new Intent(activity, RMobilePhoneVerificationActivity.class);
		intent.putExtra("isReg", isReg);
		activity.startActivity(intent);
	}
}

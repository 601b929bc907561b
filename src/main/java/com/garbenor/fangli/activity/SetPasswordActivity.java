/*
 * Shows the verification code and new-password form for the phone number passed in the "phone"
 * extra. The title-bar "next" button checks the fields locally and, only if they pass, pushes a
 * set-password request with the password, its repeat and the code. Results come back through
 * onEventRunEnd.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

public class SetPasswordActivity extends XBaseActivity{
	private EditText codeEditText,pwdEditText,repwdEditText;
	private String phone;
	private TextView verificationTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		// Registers for the set-password event so that its result reaches onEventRunEnd.
		addAndManageEventListener(FLEventCode.HTTP_SetPassWord);
		init();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.register_set_password;
	}
	
	public void init(){
		addTextButtonInTitleRight(R.string.next);
		verificationTextView = (TextView) findViewById(R.id.verification_tv);
		codeEditText = (EditText) findViewById(R.id.verification);
		pwdEditText = (EditText) findViewById(R.id.pwd);
		repwdEditText = (EditText) findViewById(R.id.re_pwd);
		phone = getIntent().getStringExtra("phone");
		// Puts the phone number from the launching intent into the prompt text.
		verificationTextView.setText(getString(R.string.verification_tv, phone));
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The fields are trimmed, so input made only of spaces counts as empty.
		String pwd = pwdEditText.getText().toString().trim();
		String repwd = repwdEditText.getText().toString().trim();
		String code = codeEditText.getText().toString().trim();
		if(pwdIsOk(pwd, repwd, code)){
			pushEvent(FLEventCode.HTTP_SetPassWord,pwd,repwd,code);
		}
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if(evt.getEventCode() == FLEventCode.HTTP_SetPassWord){
			if(evt.isSuccess()){
				
			}
		}
	}
	
	/**
	 * Checks the code, then the password, then the repeat, then that both passwords match, showing
	 * a toast for the first failure. Example: code "1234", password "abc" and repeat "abd" show
	 * bad_pwd and return false.
	 */
	private boolean pwdIsOk(String pwd,String repwd,String code){
		boolean isOk = false;
		if(TextUtils.isEmpty(code)){
			mToastManager.show(R.string.no_codenum);
		}else if(TextUtils.isEmpty(pwd)){
			mToastManager.show(R.string.no_pwd);
		}else if(TextUtils.isEmpty(repwd)){
			mToastManager.show(R.string.no_repwd);
		}else if(!repwd.equals(pwd)){
			mToastManager.show(R.string.bad_pwd);
		}else{
			isOk = true;
		}
		return isOk;
	}

	/**
	 * The phone number is stored as the "phone" extra that init reads.
	 */
	public static void launch(Activity activity,String phone){
		Intent intent = new Intent(activity,SetPasswordActivity.class);
		intent.putExtra("phone", phone);
		activity.startActivity(intent);
	}
	
}

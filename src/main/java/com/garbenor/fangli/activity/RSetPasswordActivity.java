/*
 * Screen where the user sets a new password for the phone number passed in the "phone" extra,
 * confirming it with a verification code. Pressing the title's right button checks the code and
 * both password fields locally. Only if they pass does it push an HTTP_SetPass event carrying the
 * phone, password, code and "2". The outcome arrives in onEventRunEnd: success shows a toast,
 * opens LoginActivity and closes this screen, and failure shows the server's error text. launch is
 * the way in, since it supplies the phone extra that init reads.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.ErrorBean;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

public class RSetPasswordActivity extends XBaseActivity{

	private String phone;
	private TextView verificationTextView;
	private EditText codeEditText, pwdEditText, repwdEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listen for the event pushed from onTitleRightButtonClicked, whose end is handled in
		// onEventRunEnd.
		addAndManageEventListener(FLEventCode.HTTP_SetPass);
		init();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mAddBackButton = true;
        baseAttribute.mTitleTextStringId= R.string.register_set_password_new;
    }
	
	public void init(){
		addTextButtonInTitleRight(R.string.ok);
		verificationTextView = (TextView)findViewById(R.id.verification_tv);
		codeEditText =(EditText)findViewById(R.id.verification);
		pwdEditText = (EditText)findViewById(R.id.pwd);
		repwdEditText = (EditText)findViewById(R.id.re_pwd);
		// Set by launch; the same value labels the screen and is the first parameter of the
		// request.
		this.phone = getIntent().getStringExtra("phone");
		verificationTextView.setText(getString(R.string.verification_tv, this.phone));
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Only the code is trimmed: spaces in either password count toward its length and must
		// match exactly.
		String pwd = pwdEditText.getText().toString();
		String repwd = repwdEditText.getText().toString();
		String code = codeEditText.getText().toString().trim();
		// Nothing is sent when validation fails; pwdIsOk has already shown the reason.
		if (pwdIsOk(pwd, repwd, code)) {
			pushEvent(FLEventCode.HTTP_SetPass, this.phone,pwd,code,"2");
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == FLEventCode.HTTP_SetPass){
			if(event.isSuccess()){
				mToastManager.show(R.string.register_set_password_new_s);
				LoginActivity.launch(this);
				finish();
			}else{
				// A refused request carries an ErrorBean at return index 0, whose message is shown as
				// is. Without one, the event's fail message is shown.
				ErrorBean err = (ErrorBean) event.getReturnParamAtIndex(0);
				Toast.makeText(this, err != null ? err.getErrorMsg() : event.getFailMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure, so only one toast appears. Lengths must
	 * be 6 to 16 inclusive. For example, pwd "abc12" with repwd "xyz" gives the length toast, not
	 * the mismatch toast.
	 */
	private boolean pwdIsOk(String pwd,String repwd,String code){
		boolean isOk = false;
		if (TextUtils.isEmpty(code)) {
			mToastManager.show(R.string.no_codenum);
		}else if (TextUtils.isEmpty(pwd)) {
			mToastManager.show(R.string.no_pwd);
		} else if (TextUtils.isEmpty(repwd)) {
			mToastManager.show(R.string.no_repwd);
		} else if (pwd.length() > 16 || pwd.length() < 6
				|| repwd.length() > 16 || repwd.length() < 6) {
			mToastManager.show(R.string.toast_pwd_length);
		}else if (!repwd.equals(pwd)) {
			mToastManager.show(R.string.bad_pwd);
		}else{
			isOk = true;
		}
		return isOk;
	}
	
	public static void launch(Activity paramActivity,String phone) {
	    Intent localIntent = new Intent(paramActivity, RSetPasswordActivity.class);
	    localIntent.putExtra("phone", phone);
	    paramActivity.startActivity(localIntent);
	}

	
}

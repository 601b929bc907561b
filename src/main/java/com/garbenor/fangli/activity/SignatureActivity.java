/*
 * Lets the local user edit a one-line signature of at most 30 characters, starting from the intro
 * passed by launch. Tapping the right title button submits it with a HTTP_ChangeUserInfo event.
 * The trimmed text travels in that event's parameters and is read back when the event ends. On
 * success it is written to the local user, FLVCardProvider and UserInfoActivity, and the screen
 * then returns RESULT_OK and slides out. Touches that no view consumes, and the submit tap, hide
 * the soft keyboard.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.EditTextNumPromptHelper;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.modle.User;
import com.garbenor.fangli.view.SignUIFactory;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

public class SignatureActivity extends XBaseActivity implements TextWatcher{

	private EditText mEditSignature;
	private TextView mTextSignNum;
	private InputMethodManager manager;
	/**
	 * Passed to EditTextNumPromptHelper; the length filter below uses the same limit as a literal
	 * 30.
	 */
	private final int maxLength = 30;
	private String mIntro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", this.getClass().getName());
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mEditSignature = (EditText) findViewById(R.id.signature_edit);
		mTextSignNum = (TextView) findViewById(R.id.signature_num);
		this.addTextButtonInTitleRight(R.string.ok);
		mIntro = this.getIntent().getStringExtra("intro");

		new EditTextNumPromptHelper(mEditSignature, mTextSignNum, maxLength);
		mEditSignature.addTextChangedListener(this);
		mEditSignature.setText(mIntro);
		// The filter is set after setText, and an Editable's filters act only on later edits, so
		// an intro from the intent longer than 30 characters is shown in full until it is changed.
		mEditSignature.getEditableText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		// event is null for editor actions that do not come from a key press, so those return
		// false and keep their default handling.
		mEditSignature.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// swallow the Enter key so the signature stays on one line
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntro = null;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.userinfo_sign;
		ba.mAddBackButton = true;
	}

	@Override
	protected View onCreateBackButton() {
		// Returns the TextView that SignUIFactory creates, to serve as the title back button.
		SignUIFactory factory = new SignUIFactory(this);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.leftMargin = factory.getTitleBackButtonLeftMargin();
		lp.topMargin = factory.getTitleBackButtonTopMargin();
		TextView tv = (TextView) factory.createTitleBackButton();

		return tv;
	}
	
	private void tapHideKeyboard(View view){
		InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View view) {
		super.onTitleRightButtonClicked(view);
		// Hides the keyboard through the tapped button's window token before submitting.
		tapHideKeyboard(view);
		Editable editable = mEditSignature.getText();
		// Input of only whitespace trims to an empty string and is still sent.
		String sign = editable.toString().trim();
		// The signature fills the fourth parameter slot, index 3, which onEventRunEnd reads back
		// with getParamAtIndex(3); the other slots are null or empty.
		pushEvent(FLEventCode.HTTP_ChangeUserInfo, null, null, null, sign, null, null, "", "", "", "", "", "", "", "", "", "", "");
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only a successful change closes the screen; on failure it stays open with the text kept.
		if (event.getEventCode() == FLEventCode.HTTP_ChangeUserInfo) {
			if (event.isSuccess()) {
				User user = FLApplication.getLocalUser();
				// Reads the text that was sent rather than the edit field, so edits made after
				// submitting do not change what is saved.
				String intro = (String) event.getParamAtIndex(3);
				user.setIntro(intro);
				FLVCardProvider.getInstance().UpdataUser(user);
				UserInfoActivity.setintoDate(intro);
				setResult(RESULT_OK);
				finish();
				// Runs after finish, so closing uses the left-to-right slide, the reverse of the
				// one in launch.
				overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
			}
		}
	}

	public static void launch(Activity activity, String intro, int requestCode) {
		Intent it = new Intent(activity, SignatureActivity.class);
		it.putExtra("intro", intro);
		// Started for a result, so the caller can check for the RESULT_OK set after a successful
		// save.
		activity.startActivityForResult(it, requestCode);
		activity.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
	}

    @Override    
    public void afterTextChanged(Editable arg0) {    
    }    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                 int after) {
    }
    @Override
    public void onTextChanged(CharSequence cs, int start, int before,
                 int count) {
    }
    
    @Override
	public void onBackPressed() {
    	super.onBackPressed();
    	// Uses the same left-to-right exit slide as a successful save.
    	overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Activity.onTouchEvent receives only touches that no view consumed, so a tap outside the
    	// edit field hides the keyboard; the event is still passed on to super.
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
		return super.onTouchEvent(event);
	}
}

/*
 * Feedback screen: the title-right button reads the trimmed content and contact fields, checks
 * them in infoIsOk and sends them as an HTTP_FeedBack event through pushEvent. mContent and
 * mContact hold the last sent pair from the moment it is sent. onEventRunEnd clears that pair on
 * failure so the same text can be sent again, and on success it shows a toast and closes the
 * screen. Pressing back with any text entered asks for confirmation before closing, and a touch
 * down that reaches the activity hides the soft keyboard.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.SystemUtils;

/**
 * 意见建议
 * 
 */
public class ResponseActivity extends XBaseActivity {

	/**
	 * Set in initView and used only by onTouchEvent to hide the keyboard.
	 */
	private InputMethodManager manager;

	private EditText mEditContent;
	private EditText mEditContact;

	// 上次提交（进行中或成功）的内容和联系方式，用于判断是否重复提交
	private String mContent, mContact;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);

		ba.mTitleTextStringId = R.string.more_response;
		ba.mAddBackButton = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		addTextButtonInTitleRight(R.string.response_submit);

		initView();
	}

	private void initView() {
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mEditContent = (EditText) findViewById(R.id.response_content_edit);

		mEditContact = (EditText) findViewById(R.id.response_contact_edit);
	}

	public static void launch(Activity activity) {
		Intent it = new Intent(activity, ResponseActivity.class);
		activity.startActivity(it);
		// Applies the slide-in animation through the launching activity's parent rather than the
		// activity itself.
		activity.getParent().overridePendingTransition(R.anim.right_to_left_in,
				R.anim.right_to_left_out);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);

		String content = mEditContent.getText().toString().trim();
		String contact = mEditContact.getText().toString().trim();

		// 防止重复提交相同内容
		if (mContent != null && mContact != null && content.equals(mContent)
				&& contact.equals(mContact)) {

			// Reached while a send of the same pair is still running or after it succeeded; after
			// a failure both fields are null, so the pair can be sent again.
			mToastManager.show(R.string.response_toast_repeat);
		} else {
			if (infoIsOk(content, contact)) {
				// Recorded before the result arrives, so a second tap during the request is caught
				// by the repeat check above.
				mContent = content;
				mContact = contact;
				pushEvent(FLEventCode.HTTP_FeedBack, content, contact);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);

		if (evt.getEventCode() == FLEventCode.HTTP_FeedBack
				&& !evt.isSuccess()) {
			// Clearing the pair after a failed request lets the user resubmit identical text.
			mContent = null;
			mContact = null;
		}

		if (evt.getEventCode() == FLEventCode.HTTP_FeedBack
				&& evt.isSuccess()) {

			mToastManager.show(R.string.response_success);

			// Index 0 is the content and index 1 is the contact, matching the argument order of
			// the pushEvent call. They are also set when the request is sent.
			mContent = (String) evt.getParamAtIndex(0);
			mContact = (String) evt.getParamAtIndex(1);

			// The reverse slide animation mirrors the one used by launch.
			finish();
			overridePendingTransition(R.anim.left_to_right_in,
					R.anim.left_to_right_out);
		}
	}

	/**
	 * 是否合法
	 */
	private boolean infoIsOk(String content, String contact) {
		boolean result = false;
		// 内容和联系方式都不能为空
		if (TextUtils.isEmpty(content)) {

			mToastManager.show(R.string.response_toast_content);
		} else if (TextUtils.isEmpty(contact)) {

			mToastManager.show(R.string.response_toast_contact);
		} else if (!SystemUtils.isEmail(contact)
				&& (!SystemUtils.isNum(contact) || (SystemUtils
						.isNum(contact) && contact.length() != 11))) {

			// A contact passes only if SystemUtils.isEmail accepts it or it is numeric per isNum
			// with exactly 11 characters; for example, a numeric 10-character string and a string
			// that is neither numeric nor an email both end here.
			mToastManager.show(R.string.response_toast_wrong);
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		String content = mEditContent.getText().toString().trim();
		String contact = mEditContact.getText().toString().trim();
		// Trimmed lengths are used, so fields holding only spaces close the screen without the
		// dialog.
		if (content.length() > 0 || contact.length() > 0) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					// 按“是”
					case DialogInterface.BUTTON_POSITIVE:
						// Only the positive button closes the screen; the negative one keeps the
						// screen and its input as they are.
						finish();
						overridePendingTransition(R.anim.left_to_right_in,
								R.anim.left_to_right_out);
						break;
					// 按“Cancel”
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
			};
			showYesNoDialog(R.string.pwd_ok, R.string.sure_response_fail,
					listener);
		} else {
			finish();
			overridePendingTransition(R.anim.left_to_right_in,
					R.anim.left_to_right_out);
		}

	}

	/**
	 * 触摸空白处软键盘隐藏
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so this hides the
		// keyboard for taps on empty space.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event);
	}
}

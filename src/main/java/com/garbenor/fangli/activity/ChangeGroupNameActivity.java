/*
 * Renames a group chat. lunchActivity stores the group id and current name in static fields before
 * starting the screen, and onCreate shows that name as the field's hint. The save button stays
 * hidden until the field holds non-blank text. A tap runs IM_ChangeGroupChatName with the id and
 * the trimmed text, closing the screen on success and staying open with a toast on failure.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

public class ChangeGroupNameActivity extends XBaseActivity implements
		View.OnClickListener, TextWatcher {

	/**
	 * Shared by all instances; filled by lunchActivity and read in onCreate and onClick, so the
	 * screen depends on being opened through lunchActivity.
	 */
	private static String nameString;
	private static String idString;

	EditText editText = null;
	Button button = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		editText = (EditText) findViewById(R.id.name);
		editText.setHint(nameString);
		editText.addTextChangedListener(this);
		button = (Button) findViewById(R.id.save);
		button.setOnClickListener(this);
		// Hidden at the start because the field begins empty, with the old name only as a hint.
		button.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The save button is the only view given this listener, so any click is a save; runEvent
		// returns the completed result, which is checked inline.
		Event event = mEventManager.runEvent(EventCode.IM_ChangeGroupChatName,
				idString, editText.getText().toString().trim());
		if (event.isSuccess()) {
			mToastManager.show(R.string.toast_changegroupnamesuccess);
			finish();
		} else {
			mToastManager.show(R.string.toast_changegroupnamefaile);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The text is checked trimmed, as it is sent, so spaces alone are no name.
		if (!TextUtils.isEmpty(s.toString().trim())) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.tab_chat_changegroupname;
	}

	public static void lunchActivity(Activity activity, String idGroup,
			String name) {
		nameString = name;
		idString = idGroup;
		Intent intent = new Intent(activity, ChangeGroupNameActivity.class);
		activity.startActivity(intent);
	}

}

/*
 * Adds itself as the EditText's text watcher and rewrites the counter label after each edit. Only
 * afterTextChanged does any work.
 */
package com.garbenor.fangli;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Keeps a TextView showing how many characters an EditText holds, as "used/max".
 */
public class EditTextNumPromptHelper implements TextWatcher {

	private TextView mTextViewNum;
	/**
	 * This value is only shown in the label; this class does not stop typing past it.
	 */
	private int mMax;

	public EditTextNumPromptHelper(EditText editText, TextView textViewNum, int max) {
		mTextViewNum = textViewNum;
		mMax = max;
		editText.addTextChangedListener(this);
		// Fills the label from the text already present, so 12 characters with max 140 show
		// "12/140" before the first edit.
		afterTextChanged(editText.getText());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		mTextViewNum.setText(s.length() + "/" + mMax);
	}
}

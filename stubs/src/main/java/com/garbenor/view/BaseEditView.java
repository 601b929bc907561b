// Stand-in for the maker's framework class com.garbenor.view.BaseEditView, written from the app's calls.
package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/** The frame the app's edit panels (MEditView, MEditView1) build their content in. */
public class BaseEditView extends FrameLayout {

	protected InputMethodManager mInputMethodManager;

	public BaseEditView(Context context) {
		super(context);
		mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public BaseEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}

// Stand-in for the maker's framework class com.garbenor.view.XChatEditView, written from the app's calls.
package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;

/** The chat edit panel type; the app only names its listener type, which declares nothing it calls. */
public class XChatEditView extends BaseEditView {

	public interface OnEditListener {
	}

	public XChatEditView(Context context) {
		super(context);
	}

	public XChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Shows a title-less dialog with a centred message above two equal-width buttons, built in code in
 * onCreate from the texts and listeners given to the constructor. Both buttons send their clicks
 * to onClick. It passes the click to that side's listener or, when that listener is null,
 * dismisses the dialog.
 */
package com.melrolin.xuexibang.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：a message with a left and a right button. A button's listener decides whether the
 * dialog closes; a button without a listener just closes it.
 */
public class TipDialog extends Dialog implements View.OnClickListener {

	private String message;
	private View.OnClickListener leftListener;
	private View.OnClickListener rightListener;
	private String leftText;
	private String rightText;
	private Button leftButton;
	private Button rightButton;

	public TipDialog(Context context, String message, View.OnClickListener leftListener, String leftText,
			View.OnClickListener rightListener, String rightText) {
		super(context);
		this.message = message;
		this.leftListener = leftListener;
		this.leftText = leftText;
		this.rightListener = rightListener;
		this.rightText = rightText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested in onCreate before setContentView, because window features must be set before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		// Converts 16 dp to pixels; at density 2.0 this is 32 px. It is used for the outer padding
		// and the gap under the message.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		TextView text = new TextView(context);
		text.setText(message);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, 0, 0, padding);
		root.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		leftButton = new Button(context);
		leftButton.setText(leftText);
		leftButton.setOnClickListener(this);
		// Width 0 with weight 1 on both buttons splits the row in half, whatever the length of
		// their texts.
		buttons.addView(leftButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		rightButton = new Button(context);
		rightButton.setText(rightText);
		rightButton.setOnClickListener(this);
		buttons.addView(rightButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		// A given listener replaces the default close, so it must call dismiss itself if the
		// dialog should go away. Any view other than the left button counts as the right one.
		View.OnClickListener listener = v == leftButton ? leftListener : rightListener;
		if (listener != null) {
			listener.onClick(v);
		} else {
			dismiss();
		}
	}
}

/*
 * Shows a two-button tip dialog and closes it and a second, separately held dialog through static
 * state shared by every caller. Building a tip dialog first dismisses whichever of the two is
 * showing, and each dismiss method cancels the shared timer before closing anything.
 */
package com.melrolin.xuexibang.util;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;

public class DialogUtil {

	private static Dialog dialog;
	private static Dialog tipDialog;
	static CountDownTimer countDownTimer;

	public static void showTipExitDialog(Context context, String showString,
			View.OnClickListener leftOnClickListener, String leftBtnText,
			View.OnClickListener rightOnClickListener, String rightBtnText) {
		try {
			tipDialog = new TipDialog(context, showString,
					getOnClickListener(leftOnClickListener), leftBtnText,
					getOnClickListener(rightOnClickListener), rightBtnText);
			tipDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs while the new TipDialog's arguments are evaluated, so any showing dialog is dismissed
	 * before the replacement is built. A non-null listener is wrapped in one that just forwards
	 * the click, and null is returned as null.
	 */
	private static View.OnClickListener getOnClickListener(
			View.OnClickListener clickListener) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.dismiss();
		}
		if (clickListener != null) {
			final View.OnClickListener click = clickListener;
			final View.OnClickListener click_temp = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					click.onClick(v);
				}
			};
			clickListener = click_temp;
		}
		return clickListener;
	}

	public static void dismissDialogWithoutLimit() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (tipDialog != null) {
			dismissTipDialog();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * When the other dialog is showing, the tip dialog closes after a 1500 ms countdown instead of
	 * at once; the 500 ms ticks do nothing.
	 */
	public static void dismissTipDialog() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (dialog != null && dialog.isShowing()) {
			new CountDownTimer(1500, 500) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					if (tipDialog.isShowing()) {
						tipDialog.dismiss();
					}
				}
			}.start();
		} else {
			if (tipDialog.isShowing()) {
				tipDialog.dismiss();
			}
		}
	}

	public static void dismissDialog() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (dialog != null || tipDialog != null) {
			// A showing tip dialog takes priority, so in that branch the other dialog is left
			// open.
			if (tipDialog != null && tipDialog.isShowing()) {
				dismissTipDialog();
			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}

}

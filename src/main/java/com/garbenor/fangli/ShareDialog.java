/*
 * Shows four share targets and turns the tapped one into a ShareUtils platform code. The flag set
 * by the two show methods decides whether the dialog calls ShareUtils.doShare itself or leaves the
 * sharing to the listener's OnShareClick. Either way the dialog adds itself as a ShareUtils
 * listener before sharing. It removes itself on the complete, error or cancel callback and passes
 * that result on to the listener.
 */
package com.garbenor.fangli;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.garbenor.fanglijy.R;

import java.util.HashMap;

/**
 * Lets the user pick where to share. After show(imgUrl, text) the dialog shares itself; after
 * show() the listener shares in OnShareClick. Either way the listener hears the result.
 */
public class ShareDialog extends Dialog implements View.OnClickListener, PlatformActionListener {

	public interface OnShareDialogClickListener {
		/**
		 * Receives one of the ShareUtils.PLATFORM_ codes before any sharing has started.
		 */
		void OnShareClick(int platform);

		void ShareSuccess(Platform platform, int action, HashMap<String, Object> res);

		void ShareFailed(Platform platform, int action, Throwable t);

		void ShareCancle(Platform platform);
	}

	private OnShareDialogClickListener mListener;
	private boolean mShareSelf;
	private String mImageUrl;
	private String mText;

	public ShareDialog(Context context) {
		// With no listener, share results are not passed on, and a tap outside does not close the
		// dialog.
		this(context, null, false);
	}

	/**
	 * bCanceledOnTouchOutside: a tap outside the dialog closes it.
	 */
	public ShareDialog(Context context, OnShareDialogClickListener listener, boolean bCanceledOnTouchOutside) {
		super(context);
		mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share);
		setCanceledOnTouchOutside(bCanceledOnTouchOutside);
		findViewById(R.id.share_wechat).setOnClickListener(this);
		findViewById(R.id.share_wechatmoments).setOnClickListener(this);
		findViewById(R.id.share_qq).setOnClickListener(this);
		findViewById(R.id.share_sinaweibo).setOnClickListener(this);
		findViewById(R.id.share_cancel).setOnClickListener(this);
	}

	@Override
	public void show() {
		// Plain show clears the flag, so a dialog reused after show(imgUrl, text) does not share
		// the old image and text again.
		mShareSelf = false;
		super.show();
	}

	public void show(String imgUrl, String text) {
		super.show();
		mShareSelf = true;
		mImageUrl = imgUrl;
		mText = text;
	}

	@Override
	public void onClick(View v) {
		// Dismisses on every tap, so the cancel button and any other id only close the dialog.
		dismiss();
		int platform;
		int id = v.getId();
		if (id == R.id.share_wechat) {
			platform = ShareUtils.PLATFORM_WECHAT;
		} else if (id == R.id.share_wechatmoments) {
			platform = ShareUtils.PLATFORM_WECHATMOMENTS;
		} else if (id == R.id.share_qq) {
			platform = ShareUtils.PLATFORM_QQ;
		} else if (id == R.id.share_sinaweibo) {
			platform = ShareUtils.PLATFORM_SINAWEIBO;
		} else {
			return;
		}
		// Registered before OnShareClick, so the result of a share the listener starts there also
		// reaches this dialog.
		ShareUtils.addListener(this);
		if (mListener != null) {
			mListener.OnShareClick(platform);
		}
		if (mShareSelf) {
			ShareUtils.doShare(platform, mText, mImageUrl, null);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		ShareUtils.removeListener(this);
		if (mListener != null) {
			mListener.ShareSuccess(platform, action, res);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		ShareUtils.removeListener(this);
		if (mListener != null) {
			mListener.ShareFailed(platform, action, t);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		ShareUtils.removeListener(this);
		if (mListener != null) {
			mListener.ShareCancle(platform);
		}
	}
}

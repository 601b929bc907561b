// Stand-in for the maker's framework class com.garbenor.core.ToastManager, written from the app's calls.
// Shows short toasts with the application context; callable from any thread (shown on the main thread).
package com.garbenor.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastManager {

	private static ToastManager sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext;

	public static synchronized ToastManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ToastManager();
		}
		Context app = context.getApplicationContext();
		sInstance.mContext = app == null ? context : app;
		return sInstance;
	}

	public void show(int textId) {
		show(mContext.getString(textId));
	}

	/** An empty or null text shows nothing. */
	public void show(final String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}

/*
 * Maps a platform number to a ShareSDK platform name, builds share params from the text and the
 * optional image url and path, and starts the share. Every share uses the one static sDispatcher
 * listener, which passes each result on to the listeners registered at that moment. init must run
 * before doShare, because the platform lookup uses the stored context. The listener list is static
 * and shared by all callers, so a listener keeps hearing results until removeListener is called.
 */
package com.garbenor.fangli;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shares through ShareSDK. Platforms are numbered as the share dialog offers them; the results
 * go to every listener added.
 */
public class ShareUtils {

	public static final int PLATFORM_WECHAT = 1;
	public static final int PLATFORM_WECHATMOMENTS = 2;
	public static final int PLATFORM_QQ = 3;
	public static final int PLATFORM_SINAWEIBO = 4;

	private static Context sContext;
	/**
	 * addListener skips a listener that is already present, so each listener hears a result once.
	 */
	private static List<PlatformActionListener> sListeners = new ArrayList<PlatformActionListener>();

	private static PlatformActionListener sDispatcher = new PlatformActionListener() {

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// Iterates over a copy, so a listener may add or remove listeners, itself included,
			// from inside the callback without a ConcurrentModificationException.
			for (PlatformActionListener l : new ArrayList<PlatformActionListener>(sListeners)) {
				l.onComplete(platform, action, res);
			}
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			for (PlatformActionListener l : new ArrayList<PlatformActionListener>(sListeners)) {
				l.onError(platform, action, t);
			}
		}

		@Override
		public void onCancel(Platform platform, int action) {
			for (PlatformActionListener l : new ArrayList<PlatformActionListener>(sListeners)) {
				l.onCancel(platform, action);
			}
		}
	};

	public static void init(Context context) {
		// The application context outlives any activity passed in, so this static field does not
		// keep a closed screen alive.
		sContext = context.getApplicationContext();
	}

	public static void addListener(PlatformActionListener l) {
		if (!sListeners.contains(l)) {
			sListeners.add(l);
		}
	}

	public static void removeListener(PlatformActionListener l) {
		sListeners.remove(l);
	}

	/**
	 * Shares text with an image given by url or by local path (either may be null).
	 */
	public static void doShare(int platform, String text, String imageUrl, String imageLocalPath) {
		String name;
		switch (platform) {
		case PLATFORM_WECHAT:
			name = "Wechat";
			break;
		case PLATFORM_WECHATMOMENTS:
			name = "WechatMoments";
			break;
		case PLATFORM_QQ:
			name = "QQ";
			break;
		// Any number other than 1 to 3 shares to Sina Weibo, not only PLATFORM_SINAWEIBO: 0 and 7
		// both land here.
		default:
			name = "SinaWeibo";
			break;
		}
		Platform p = ShareSDK.getPlatform(sContext, name);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		sp.setImagePath(imageLocalPath);
		p.setPlatformActionListener(sDispatcher);
		p.share(sp);
	}
}

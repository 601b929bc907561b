// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (a sign-in/share service that can't be had):
// hands out local Platform objects; no network, no accounts.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * The platform called name (e.g. "Wechat", "SinaWeibo", "QQ"). Null before initSDK has run.
	 */
	public static Platform getPlatform(Context context, String name) {
		if (sContext == null) {
			return null;
		}
		return new Platform(name);
	}
}

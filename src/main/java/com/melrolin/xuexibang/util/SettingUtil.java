/*
 * Reads and writes the app's boolean and string settings under the public key names declared here.
 * Every call opens the same private SharedPreferences file afresh.
 */
package com.melrolin.xuexibang.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置：the app's settings, kept in one SharedPreferences file.
 */
public class SettingUtil {

	/**
	 * Every accessor uses this one file, so all keys share one namespace. A key stored as a
	 * boolean and read with getString, or the reverse, throws ClassCastException.
	 */
	private static final String PREFS_NAME = "fangli_setting";

	public static final String KEY_NotifyOn = "notify_on";
	public static final String KEY_BeepOn = "beep_on";
	public static final String KEY_VibrateOn = "vibrate_on";
	/** Followed by a group id: one switch per group chat. */
	public static final String KEY_GroupNotify = "group_notify_";
	public static final String KEY_OrganizeNotify = "organize_notify";
	public static final String KEY_UserPhone = "user_phone";
	public static final String KEY_FirstUserListen = "first_user_listen";
	public static final String KEY_ChildList = "child_list";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getSetting_Boo(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void setSetting_Boo(Context context, String key, boolean value) {
		// commit writes before it returns, so a read right after sees the value. Its boolean
		// result is not checked here or in the other setters.
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static String getSetting_Str(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void setSetting_Str(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void removeSetting(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}
}

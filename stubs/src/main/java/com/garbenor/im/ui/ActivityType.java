// Stand-in for the maker's chat framework class com.garbenor.im.ui.ActivityType: which screen opens a chat of
// a given type (recent-chat rows, notifications, avatars, the login screen when the relay refuses the user).
package com.garbenor.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ActivityType {

	private static final Map<Integer, String> sClassNames = new HashMap<Integer, String>();

	public static void registerActivityClassName(int type, String className) {
		sClassNames.put(type, className);
	}

	/** The intent of the screen registered for type, with the extras "id" and "name"; null if none is. */
	public static Intent buildIntent(Context context, int type, String id, String name) {
		String className = sClassNames.get(type);
		if (className == null) {
			return null;
		}
		Intent i = new Intent();
		i.setClassName(context, className);
		i.putExtra("id", id);
		i.putExtra("name", name);
		if (!(context instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return i;
	}

	public static void launch(Context context, int type, String id, String name) {
		Intent i = buildIntent(context, type, id, name);
		if (i != null) {
			context.startActivity(i);
		}
	}
}

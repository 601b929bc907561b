/*
 * Test helper for the contacts and notice tests: taps what a user sees by its text, the title bar's right
 * button and dialog items, and talks to the chat relay as a second user's phone would.
 */
package com.garbenor.fangli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.standin.Server;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

class Ui {

	/** The texts of every shown TextView under v. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	static List<String> texts(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return texts(a.getWindow().getDecorView());
	}

	static TextView find(View v, String text) {
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The first list on the screen. */
	static ListView list(Activity a) {
		return list(a.getWindow().getDecorView());
	}

	private static ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** Taps the shown text: the nearest clickable view around it, or its row in a list. */
	static void tap(Activity a, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in " + texts(a));
		}
		while (true) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				break;
			}
			v = (View) v.getParent();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the list row that shows the text (its context menu is then picked by the test). */
	static void longPress(Activity a, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		View v = find(a.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int pos = list.getPositionForView(v);
		list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The button at the right of the framework's title bar. */
	static void tapTitleRight(Activity a) {
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup title = (ViewGroup) root.getChildAt(0);
		title.getChildAt(title.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an item of the list dialog shown last. */
	static void pickItem(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the dialog shown last. */
	static void press(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void yes() {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** A relay request made as another phone: op with the token (when given) and key/value pairs. */
	static JSONObject relay(String op, String... keyValues) throws Exception {
		return post("http://chat.example/im/" + op, keyValues);
	}

	/** A backend request made as another user's phone: path such as "moments/addcommon", key/value pairs. */
	static JSONObject api(String user, String path, String... keyValues) throws Exception {
		return post("http://app-server.example/api/" + path + "?user=" + user + "-" + Server.sha1(user + "20"), keyValues);
	}

	private static JSONObject post(String url, String... keyValues) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			sb.append(i > 0 ? "&" : "").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(sb.toString().getBytes("UTF-8"));
		os.close();
		InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		in.close();
		return new JSONObject(bos.toString("UTF-8"));
	}

	/** Logs a second user in to the relay; returns the token. */
	static String relayLogin(String user) throws Exception {
		return relay("login", "user", user, "pwd", "123456").getString("token");
	}
}

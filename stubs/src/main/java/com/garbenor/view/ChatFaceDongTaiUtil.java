// Stand-in for the maker's framework class com.garbenor.view.ChatFaceDongTaiUtil, written from the app's calls.
package com.garbenor.view;

import android.content.Context;

import com.garbenor.fanglijy.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Loads the chat face list (res/raw/fw_chat_face: one "[name]" per line) once and keeps it. */
public class ChatFaceDongTaiUtil {

	private static ChatFaceDongTaiUtil sInstance;

	private String mFileText;

	public static synchronized ChatFaceDongTaiUtil getInstace() {
		if (sInstance == null) {
			sInstance = new ChatFaceDongTaiUtil();
		}
		return sInstance;
	}

	/** The list's text; read from the resource on the first call. */
	public synchronized String getFileText(Context context) {
		if (mFileText == null) {
			try {
				InputStream is = context.getResources().openRawResource(R.raw.fw_chat_face);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
				is.close();
				mFileText = bos.toString("UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mFileText;
	}
}

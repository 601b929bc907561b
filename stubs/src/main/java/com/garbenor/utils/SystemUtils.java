// Stand-in for the maker's framework class com.garbenor.utils.SystemUtils, written from the app's calls.
package com.garbenor.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import java.io.File;
import java.util.UUID;

public class SystemUtils {

	public static int dipToPixel(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The app's external cache directory (the internal one when there is none), without a trailing separator. */
	public static String getExternalCachePath(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** ANDROID_ID, or a random id kept in the app's preferences when the device gives none. */
	public static String getDeviceUUID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences("fw_device", Context.MODE_PRIVATE);
			id = sp.getString("uuid", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				sp.edit().putString("uuid", id).commit();
			}
		}
		return id;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static void copyToClipBoard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static boolean isEmail(String text) {
		return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isNum(String text) {
		return text != null && text.matches("[0-9]+");
	}

	public static void addEditTextLengthFilter(EditText editText, int max) {
		InputFilter[] old = editText.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new InputFilter.LengthFilter(max);
		editText.setFilters(filters);
	}

	/**
	 * Reads the picture's bounds and sets op.inSampleSize so that the decoded picture has a shorter
	 * side of about minSideLength and at most maxNumOfPixels pixels; op is then ready for decoding.
	 * Returns the sample size, or -1 when the file is no readable picture.
	 */
	public static int computeSampleSize(BitmapFactory.Options op, String path, int minSideLength, int maxNumOfPixels) {
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		op.inJustDecodeBounds = false;
		int w = op.outWidth;
		int h = op.outHeight;
		if (w <= 0 || h <= 0) {
			return -1;
		}
		int size = 1;
		while (Math.min(w, h) / (size * 2) >= minSideLength) {
			size *= 2;
		}
		while ((long) (w / size) * (h / size) > maxNumOfPixels) {
			size *= 2;
		}
		op.inSampleSize = size;
		return size;
	}

	/** A frame of the video scaled to the given width, or null when none can be read. */
	public static Bitmap getVideoThumbnail(String videoPath, int width) {
		Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bmp == null || bmp.getWidth() <= 0) {
			return bmp;
		}
		int height = Math.max(1, bmp.getHeight() * width / bmp.getWidth());
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}
}

package com.garbenor.fangli;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.fangli.view.EXTextView;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for text, times (server times are in seconds), colours, wav files and images.
 */
public class FLUtils {

	/**
	 * Reference text for the speech engine: Chinese punctuation becomes its ASCII form, other
	 * non-ASCII characters are dropped and runs of spaces become one.
	 */
	public static String normalString(String str) {
		if (str == null) {
			return "";
		}
		String s = str.replace("，", ",").replace("。", ".").replace("？", "?")
				.replace("！", "!").replace("‘", "'").replace("’", "'")
				.replace("“", "\"").replace("”", "\"");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 32 && c < 127) {
				sb.append(c);
			} else if (Character.isWhitespace(c)) {
				sb.append(' ');
			}
		}
		return sb.toString().replaceAll(" +", " ").trim();
	}

	/**
	 * Accepts printable ASCII bytes and the line feed.
	 */
	public static boolean normal(byte b) {
		return b == '\n' || (b >= 32 && b < 127);
	}

	/**
	 * Appends the audio of the wav file src to the wav file dest. A missing dest becomes a copy of
	 * src. Both files must have the same format.
	 */
	public static void uniteWav(String dest, String src) throws IOException {
		File destFile = new File(dest);
		RandomAccessFile in = new RandomAccessFile(src, "r");
		try {
			if (!destFile.exists() || destFile.length() == 0) {
				byte[] all = new byte[(int) in.length()];
				in.readFully(all);
				FileOutputStream fos = new FileOutputStream(destFile);
				try {
					fos.write(all);
				} finally {
					fos.close();
				}
				return;
			}
			long[] srcData = findDataChunk(in);
			byte[] data = new byte[(int) srcData[1]];
			in.seek(srcData[0]);
			in.readFully(data);
			RandomAccessFile out = new RandomAccessFile(destFile, "rw");
			try {
				long[] destData = findDataChunk(out);
				long newDataSize = destData[1] + data.length;
				out.seek(destData[0] + destData[1]);
				out.write(data);
				out.setLength(destData[0] + newDataSize);
				out.seek(destData[0] - 4);
				writeIntLE(out, newDataSize);
				out.seek(4);
				writeIntLE(out, out.length() - 8);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Returns the offset and the size of the "data" chunk of a wav file.
	 */
	private static long[] findDataChunk(RandomAccessFile f) throws IOException {
		long pos = 12;
		byte[] id = new byte[4];
		while (pos + 8 <= f.length()) {
			f.seek(pos);
			f.readFully(id);
			long size = readIntLE(f);
			if ("data".equals(new String(id, "US-ASCII"))) {
				return new long[] { pos + 8, Math.min(size, f.length() - pos - 8) };
			}
			pos += 8 + size + (size & 1);
		}
		throw new IOException("no wav data");
	}

	private static long readIntLE(RandomAccessFile f) throws IOException {
		byte[] b = new byte[4];
		f.readFully(b);
		return (b[0] & 0xFFL) | (b[1] & 0xFFL) << 8 | (b[2] & 0xFFL) << 16 | (b[3] & 0xFFL) << 24;
	}

	private static void writeIntLE(RandomAccessFile f, long v) throws IOException {
		f.write(new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) });
	}

	/**
	 * Lays out a view that is not on screen at the screen width, draws it into a PNG file and
	 * returns the file's path.
	 */
	public static String saveView(View view) throws IOException {
		view.measure(View.MeasureSpec.makeMeasureSpec(XApplication.getScreenWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(SystemUtils.getExternalCachePath(XApplication.getApplication())
				+ File.separator + "share" + File.separator + System.currentTimeMillis() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} finally {
			fos.close();
			bitmap.recycle();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Sets the text with its expression codes shown as images.
	 */
	public static void expressionParse(TextView tv, String text) {
		tv.setText(ExpressionCoding.spanMessage(tv.getContext(), text == null ? "" : text, 0.6f, 0));
	}

	public static String formatDate(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time * 1000L));
	}

	public static String parseTime(String pattern, String timestamp) {
		return formatDate(Long.parseLong(timestamp), pattern);
	}

	/**
	 * Time relative to now ("刚刚", "5分钟前", "3小时前", "昨天 08:30"), else the date. bFull
	 * always gives the full date and time.
	 */
	public static String getTimeShow(long time, boolean bFull) {
		if (bFull) {
			return formatDate(time, "yyyy-MM-dd HH:mm");
		}
		long now = System.currentTimeMillis() / 1000;
		long diff = now - time;
		if (diff >= 0 && diff < 60) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 3600) {
			return diff / 60 + "分钟前";
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		long todayStart = today.getTimeInMillis() / 1000;
		if (diff >= 0 && time >= todayStart) {
			return diff / 3600 + "小时前";
		}
		if (diff >= 0 && time >= todayStart - 24 * 3600) {
			return "昨天 " + formatDate(time, "HH:mm");
		}
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.setTimeInMillis(time * 1000L);
		if (c.get(Calendar.YEAR) == year) {
			return formatDate(time, "MM-dd HH:mm");
		}
		return formatDate(time, "yyyy-MM-dd");
	}

	public static String getCommentTime(String time) {
		return getTimeShow(Long.parseLong(time), false);
	}

	public static String getCommentDay(String time) {
		return formatDate(Long.parseLong(time), "MM-dd");
	}

	public static String getCommentTimeAll(String time) {
		return formatDate(Long.parseLong(time), "yyyy-MM-dd HH:mm");
	}

	public static String getCommentFormat(String time) {
		return formatDate(Long.parseLong(time), "yyyy-MM-dd");
	}

	/**
	 * Removes every space, including full-width ones.
	 */
	public static String clearAllPlace(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("[\\s\u3000]", "");
	}

	public static void setTextBackground(EXTextView tv, String color) {
		Integer c = parseColor(color);
		if (c != null) {
			tv.setBackColor(c);
		}
	}

	public static void setTextViewBackground(TextView tv, String color) {
		Integer c = parseColor(color);
		if (c != null) {
			tv.setBackgroundColor(c);
		}
	}

	/**
	 * "#ff6600" or "ff6600"; null for an empty or unreadable value.
	 */
	private static Integer parseColor(String color) {
		if (TextUtils.isEmpty(color)) {
			return null;
		}
		try {
			return Color.parseColor(color.startsWith("#") ? color : "#" + color);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}

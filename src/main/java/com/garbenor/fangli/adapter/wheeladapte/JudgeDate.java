package com.garbenor.fangli.adapter.wheeladapte;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date text check for the date picker.
 */
public class JudgeDate {

	/**
	 * True when the whole text is a real date in the given pattern, e.g. "2001-02-28" for
	 * "yyyy-MM-dd"; "2001-02-30", "" and "null" are not.
	 */
	public static boolean isDate(String text, String pattern) {
		if (text == null || text.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		return format.parse(text, pos) != null && pos.getIndex() == text.length();
	}
}

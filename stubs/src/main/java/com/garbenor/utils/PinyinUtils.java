// Stand-in for the maker's framework class com.garbenor.utils.PinyinUtils, written from the app's calls.
// It uses the platform's ICU transliterator ("Han-Latin"), so no table is carried here.
package com.garbenor.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PinyinUtils {

	private static Transliterator sTransliterator;

	/** Full pinyin, lower case, without tones or spaces; other characters are kept lower-cased. */
	public static String getPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		for (String s : toSyllables(text)) {
			sb.append(s);
		}
		return sb.toString();
	}

	/** The first letter of every syllable, e.g. "张三abc" gives "zsabc". */
	public static String getPinyinFirstLetters(String text) {
		StringBuilder sb = new StringBuilder();
		for (String s : toSyllables(text)) {
			sb.append(s.charAt(0));
		}
		return sb.toString();
	}

	/** The first letter of the pinyin, or "" for an empty name. */
	public static String getFirstSpell(String text) {
		String pinyin = getPinyin(text);
		return pinyin.length() == 0 ? "" : pinyin.substring(0, 1);
	}

	/** One entry per Chinese character (its pinyin) and per other non-blank character. */
	private static List<String> toSyllables(String text) {
		List<String> ret = new ArrayList<String>();
		if (text == null) {
			return ret;
		}
		int i = 0;
		int n = text.length();
		while (i < n) {
			int start = i;
			while (i < n && isHan(text.charAt(i))) {
				++i;
			}
			if (i > start) {
				for (String s : transliterate(text.substring(start, i)).split("\\s+")) {
					if (s.length() > 0) {
						ret.add(s);
					}
				}
			} else {
				char c = text.charAt(i++);
				if (!Character.isWhitespace(c)) {
					ret.add(String.valueOf(c).toLowerCase(Locale.ENGLISH));
				}
			}
		}
		return ret;
	}

	private static boolean isHan(char c) {
		return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
	}

	private static synchronized String transliterate(String han) {
		if (sTransliterator == null) {
			sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		return sTransliterator.transliterate(han);
	}
}

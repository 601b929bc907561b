// Stand-in for the maker's chat framework class com.garbenor.im.ExpressionCoding: emoticon codes in text
// ("[微笑]") and their pictures.
package com.garbenor.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.garbenor.fanglijy.R;

public class ExpressionCoding {

	private static final String[] CODINGS = {"[微笑]", "[大笑]", "[哭]", "[生气]", "[惊讶]", "[害羞]",
			"[眨眼]", "[酷]", "[困]", "[亲亲]", "[疑问]", "[再见]", "[赞]", "[握手]", "[爱心]", "[玫瑰]"};

	private static final int[] RES_IDS = {R.drawable.im_face_0, R.drawable.im_face_1,
			R.drawable.im_face_2, R.drawable.im_face_3, R.drawable.im_face_4, R.drawable.im_face_5,
			R.drawable.im_face_6, R.drawable.im_face_7, R.drawable.im_face_8, R.drawable.im_face_9,
			R.drawable.im_face_10, R.drawable.im_face_11, R.drawable.im_face_12,
			R.drawable.im_face_13, R.drawable.im_face_14, R.drawable.im_face_15};

	public static int[] getExpressionResIds() {
		return RES_IDS.clone();
	}

	/** The code of a picture from getExpressionResIds, or "" for any other id. */
	public static CharSequence getCodingByResId(int resId) {
		for (int i = 0; i < RES_IDS.length; ++i) {
			if (RES_IDS[i] == resId) {
				return CODINGS[i];
			}
		}
		return "";
	}

	/**
	 * The text with each code shown as its picture, scaled by fScale of its own size; nAlign is the
	 * ImageSpan alignment (0 bottom, 1 baseline).
	 */
	public static SpannableStringBuilder spanMessage(Context context, String text, float fScale, int nAlign) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
		if (text == null) {
			return ssb;
		}
		for (int i = 0; i < CODINGS.length; ++i) {
			int start = text.indexOf(CODINGS[i]);
			while (start >= 0) {
				Drawable d = context.getResources().getDrawable(RES_IDS[i]);
				d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * fScale), (int) (d.getIntrinsicHeight() * fScale));
				ssb.setSpan(new ImageSpan(d, nAlign), start, start + CODINGS[i].length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(CODINGS[i], start + CODINGS[i].length());
			}
		}
		return ssb;
	}
}

// Stand-in for the maker's framework class com.garbenor.core.SimpleBaseUIFactory, written from the app's calls.
// Makes the title bar's back and right buttons and gives their margins; apps override it.
package com.garbenor.core;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.fanglijy.R;

public class SimpleBaseUIFactory {

	protected Context mContext;

	public SimpleBaseUIFactory(Context context) {
		mContext = context;
	}

	public View createTitleBackButton() {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(R.drawable.core_title_back);
		return iv;
	}

	public int getTitleBackButtonLeftMargin() {
		return dimen(R.dimen.core_title_side_margin);
	}

	public int getTitleBackButtonTopMargin() {
		return dimen(R.dimen.core_title_image_top_margin);
	}

	public View createTitleRightImageButton(int resId) {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(resId);
		return iv;
	}

	public int getTitleRightImageButtonRightMargin() {
		return dimen(R.dimen.core_title_side_margin);
	}

	public int getTitleRightImageButtonTopMargin() {
		return dimen(R.dimen.core_title_image_top_margin);
	}

	public View createTitleRightTextButton(int textId) {
		TextView tv = new TextView(mContext);
		tv.setText(textId);
		tv.setTextColor(mContext.getResources().getColor(R.color.core_title_text));
		tv.setTextSize(16);
		return tv;
	}

	public int getTitleRightTextButtonRightMargin() {
		return dimen(R.dimen.core_title_side_margin);
	}

	public int getTitleRightTextButtonTopMargin() {
		return dimen(R.dimen.core_title_text_top_margin);
	}

	private int dimen(int id) {
		return mContext.getResources().getDimensionPixelSize(id);
	}
}

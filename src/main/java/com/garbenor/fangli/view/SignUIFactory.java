/*
 * Customises the title bar of SimpleBaseUIFactory: the back button becomes a plain cancel text
 * label without a background, and its padding and margins are set in dp converted to pixels.
 */
package com.garbenor.fangli.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.SimpleBaseUIFactory;
import com.garbenor.fanglijy.R;
import com.garbenor.utils.SystemUtils;

public class SignUIFactory extends SimpleBaseUIFactory {

	public SignUIFactory(Context context) {
		super(context);
	}
	@Override
	public View createTitleBackButton() {
		TextView title = (TextView) LayoutInflater.from(mContext).inflate(R.layout.textview_titleright,null);
		title.setText(R.string.cancel);
		// Resource 0 removes any background the inflated layout gave the label.
		title.setBackgroundResource(0);
		title.setPadding(SystemUtils.dipToPixel(mContext,  6),  SystemUtils.dipToPixel(mContext,  12), 0, 0);
		return title;
	}
	@Override
	public int getTitleBackButtonLeftMargin() {
		return SystemUtils.dipToPixel(mContext, 6);
	}
	@Override
	public int getTitleBackButtonTopMargin() {
		return SystemUtils.dipToPixel(mContext,  11);
	}
}

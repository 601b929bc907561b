/*
 * Supplies this app's title-bar pieces to SimpleBaseUIFactory: a back-arrow image, a text button
 * inflated from a layout, and the margins around them. Each margin is given in dp and converted to
 * pixels for the current screen density.
 */
package com.garbenor.fangli.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.SimpleBaseUIFactory;
import com.garbenor.fanglijy.R;
import com.garbenor.utils.SystemUtils;

public class FLBaseUIFactory extends SimpleBaseUIFactory{

	public FLBaseUIFactory(Context context) {
		super(context);
	}
	
	@Override
	public View createTitleBackButton() {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(R.drawable.nav_image_back);
        return iv;
	}
	
	@Override
	public int getTitleBackButtonLeftMargin() {
		return SystemUtils.dipToPixel(mContext, 6);
	}
	@Override
	public int getTitleBackButtonTopMargin() {
		return SystemUtils.dipToPixel(mContext, 2);
	};
	
	@Override
	public View createTitleRightImageButton(int resId) {
		return super.createTitleRightImageButton(resId);
	}
	
	@Override
	public int getTitleRightImageButtonRightMargin() {
		return SystemUtils.dipToPixel(mContext, 6);
	}
	/**
	 * These are extra right-margin values of 12 dp and 60 dp, alongside the 6 dp one above.
	 */
	public int getTitleRightImageButtonRightMargint() {
		return SystemUtils.dipToPixel(mContext, 12);
	}
	public int getTitleRightImageButtonRightMargine() {
		return SystemUtils.dipToPixel(mContext, 60);
	}
	@Override
	public int getTitleRightImageButtonTopMargin() {
		return SystemUtils.dipToPixel(mContext, 2);
	}
	
	
	@Override
	public View createTitleRightTextButton(int textId) {
        TextView v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.textview_titleright, null);
        v.setText(textId);
        // Resource 0 removes any background the inflated layout set, leaving only the text.
        v.setBackgroundResource(0);
        return v;
	}
	@Override
	public int getTitleRightTextButtonRightMargin() {

		// Text buttons reuse the image button's right margins, so both kinds line up at the same
		// 6, 12 or 60 dp from the edge.
		return getTitleRightImageButtonRightMargin();
	}
	public int getTitleRightTextButtonRightMargint() {
		
		return getTitleRightImageButtonRightMargint();
	}
	public int getTitleRightTextButtonRightMargine() {
		
		return getTitleRightImageButtonRightMargine();
	}
	


	@Override
	public int getTitleRightTextButtonTopMargin() {
		// Text buttons sit lower than image buttons, 11 dp against 2 dp, with a 5 dp alternative
		// below.
		return SystemUtils.dipToPixel(mContext, 11);
	}
	
	public int getTitleRightTextButtonTopMargine() {
		return SystemUtils.dipToPixel(mContext, 5);
	}
}

/*
 * Measures itself as a square whose height equals its measured width, unless setUseSquare(false)
 * turns this off.
 */
package com.garbenor.fangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XSquareImageView extends ImageView{

	private boolean mUseSquare = true;
	
	public XSquareImageView(Context context) {
		super(context);
	}
	public XSquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public XSquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Takes effect on the next measure pass.
	 */
	public void setUseSquare(boolean bUse){
		mUseSquare = bUse;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(mUseSquare){
			// For example, a parent that gives 300 px of width yields 300×300, whatever the height
			// spec says.
			setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}

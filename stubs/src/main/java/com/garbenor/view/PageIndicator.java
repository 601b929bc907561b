// Stand-in for the maker's framework class com.garbenor.view.PageIndicator, written from the app's calls.
package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.utils.SystemUtils;

/** A row of dots, one per page; the current page's dot has the select colour. */
public class PageIndicator extends View {

	private int mPageCount;
	private int mPageCurrent;
	private int mSelectColor = 0xff000000;
	private int mNormalColor = 0xff999999;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mDotSize;

	public PageIndicator(Context context) {
		this(context, null);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDotSize = SystemUtils.dipToPixel(context, 6);
	}

	public void setSelectColor(int color) {
		mSelectColor = color;
		invalidate();
	}

	public void setNormalColor(int color) {
		mNormalColor = color;
		invalidate();
	}

	public void setPageCount(int count) {
		mPageCount = count;
		requestLayout();
		invalidate();
	}

	public void setPageCurrent(int page) {
		mPageCurrent = page;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getPaddingLeft() + getPaddingRight() + Math.max(0, mPageCount * 2 - 1) * mDotSize;
		int h = getPaddingTop() + getPaddingBottom() + mDotSize;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = mDotSize / 2f;
		float x = (getWidth() - Math.max(0, mPageCount * 2 - 1) * mDotSize) / 2f + r;
		float y = getHeight() / 2f;
		for (int i = 0; i < mPageCount; ++i) {
			mPaint.setColor(i == mPageCurrent ? mSelectColor : mNormalColor);
			canvas.drawCircle(x + i * 2 * mDotSize, y, r, mPaint);
		}
	}
}

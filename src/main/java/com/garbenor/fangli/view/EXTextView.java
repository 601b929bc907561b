/*
 * A TextView that paints a filled rounded rectangle behind its own content, in a color that can be
 * set, with a corner radius given in dp that defaults to 5 dp in red.
 */
package com.garbenor.fangli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

public class EXTextView extends TextView {
	private int rx;
	private int ry;
	private int backColor;
	private RectF rect;
	private Paint paint;

	public EXTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EXTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EXTextView(Context context) {
		super(context);
		init();
	}

	protected void init() {
		backColor = 0xFFFF0000;// 默认红色,
		paint = new Paint();// 创建画笔
		paint.setAntiAlias(true);// 设置画笔的锯齿效果。

		rx = SystemUtils.dipToPixel(getContext(), 5);
		ry = rx;
	}

	/**
	 * angle is a corner radius in dp; it is converted to pixels and used for both the x and y
	 * radius.
	 */
	public void setAngle(int angle) {
		rx = SystemUtils.dipToPixel(getContext(), angle);
		ry = rx;
		invalidate();
	}

	public void setBackColor(int color) {
		backColor = color;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		rect = new RectF(0, 0, this.getWidth(), this.getHeight());// 创建一个矩形
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backColor);
		// The fill is drawn before super.draw so that the text and any other content appear on top
		// of it.
		canvas.drawRoundRect(rect, rx, ry, paint);
		super.draw(canvas);
	};
}

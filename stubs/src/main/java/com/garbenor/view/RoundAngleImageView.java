// Stand-in for the maker's framework class com.garbenor.view.RoundAngleImageView, written from the app's calls.
package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garbenor.utils.SystemUtils;

/** An ImageView drawn with rounded corners. */
public class RoundAngleImageView extends ImageView {

	private Path mPath = new Path();
	private RectF mRect = new RectF();
	private int mRadius;

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = SystemUtils.dipToPixel(context, 8);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}

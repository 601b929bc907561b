/*
 * A circular play button whose ring image is revealed as a pie wedge drawn clockwise from 12
 * o'clock, in proportion to radio as a percentage. On each draw a black wedge is painted into an
 * off-screen mask bitmap, the ring is drawn into a saved layer, and the mask is composited with
 * DST_IN, so only the ring pixels under the wedge stay visible. The mask is created once, the
 * first time the view has a non-zero width.
 */
package com.garbenor.fangli.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.fanglijy.R;

/**
 * 播放按钮，带进度
 */
public class PlayButton extends View
{
	private Bitmap	mEraseMaskBitmap	= null;
	private Rect	mRectTemp			= new Rect();
	private Paint	mPaintTemp			= new Paint();
	private Paint	mErasePaint			= null;
	private RectF	mRectF;
	private Drawable mImgDrawable;
	private Canvas mCanvas;
	/**
	 * Progress in percent, 3.6 degrees per unit; 50 sweeps 180 degrees and 100 a full circle.
	 */
	private int radio = 0;
	private Context context ;
	public PlayButton(Context context) {
		super(context);
		this.initErasePaint(context);
	}

	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initErasePaint(context);
	}

	public PlayButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initErasePaint(context);
	}
	
	/**
	 * Uses mRectTemp as the bounds, which is empty until the first sized draw; initBmpMask then
	 * sets the bounds of the drawable held at that time.
	 */
	public void setImgDrawable(int res){
		mImgDrawable = context.getResources().getDrawable(res);
		mImgDrawable.setBounds(mRectTemp);
		this.invalidate();
	}
	
	public int getRadio() {
		return radio;
	}

	public void setRadio(int radio) {
		this.radio = radio;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mImgDrawable != null){
			initBmpMask();
			// Nothing is drawn until the view has been laid out with a width.
			if (mEraseMaskBitmap == null) {
				return;
			}
			// Clears the mask to transparent so a smaller radio than last frame shrinks the wedge.
			mEraseMaskBitmap.eraseColor(0);
			// In Android angles 270 points straight up, and useCenter true fills a pie slice.
			mCanvas.drawArc(mRectF, 270, (int) (radio * 3.6), true, mErasePaint);
			int sc = canvas.saveLayer(0, 0, this.getWidth(),
					this.getHeight(), null, Canvas.MATRIX_SAVE_FLAG
							| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
							| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			mImgDrawable.draw(canvas);
			// DST_IN keeps the ring's pixels only where the mask is opaque, cutting it to the
			// wedge.
			canvas.drawBitmap(mEraseMaskBitmap, null, mRectTemp, mPaintTemp);
			canvas.restoreToCount(sc);
		}
	}
	
	/**
	 * Sizes the mask, rects and drawable bounds to the view only when the mask is first created,
	 * and sets the DST_IN mode on the paint used to composite it.
	 */
	private void initBmpMask()
	{
		if (mEraseMaskBitmap == null)
		{
			int width = this.getWidth();
			if (width == 0)
			{
				return;
			}
			mEraseMaskBitmap = Bitmap
					.createBitmap(width, this.getHeight(), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mEraseMaskBitmap);
			
			mRectTemp.set(0, 0, this.getWidth(), this.getHeight());
			mRectF = new RectF(mRectTemp);
			mImgDrawable.setBounds(mRectTemp);
			mPaintTemp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		}
	}

	/**
	 * Also stores the context that setImgDrawable uses and loads the default ring image.
	 */
	private void initErasePaint(Context context)
	{
		this.context = context;
		
		mImgDrawable = context.getResources().getDrawable(R.drawable.listen_play_ring);
		
		mErasePaint = new Paint();
		mErasePaint.setAntiAlias(true);
		mErasePaint.setDither(true);
		mErasePaint.setColor(Color.BLACK);
		mErasePaint.setStyle(Paint.Style.FILL);
		mErasePaint.setStrokeJoin(Paint.Join.ROUND);
		mErasePaint.setStrokeCap(Paint.Cap.ROUND);
		mErasePaint.setStrokeWidth(20);
	}
}

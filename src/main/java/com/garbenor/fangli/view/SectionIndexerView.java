/*
 * Draws its section names in equal-height rows and maps touch positions to those rows. While a
 * finger is down, the row under it is drawn bold and named in the prompt view, and the listener
 * hears of each row change; lifting or cancelling clears the highlight and hides the prompt.
 */
package com.garbenor.fangli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical index strip of section names (e.g. initial letters). Touching or sliding over it
 * reports the section under the finger and shows its name in the prompt view until released.
 */
public class SectionIndexerView extends View {

	public interface OnSectionListener {
		void onSectionSelected(SectionIndexerView sectionIndexerView, int sectionIndex);
	}

	private List<String> mSections = new ArrayList<String>();
	private OnSectionListener mListener;
	private TextView mTextViewPrompt;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCurrent = -1;

	public SectionIndexerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.rgb(100, 100, 100));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSectionListener(OnSectionListener listener) {
		mListener = listener;
	}

	public void setTextViewPrompt(TextView prompt) {
		mTextViewPrompt = prompt;
		if (prompt != null) {
			prompt.setVisibility(View.GONE);
		}
	}

	public void setSections(List<String> sections) {
		mSections = sections == null ? new ArrayList<String>() : sections;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = mSections.size();
		if (n == 0) {
			return;
		}
		// Each row is height/n pixels high; the text is at most 80% of a row and at most 13 dp,
		// and its baseline is lowered by a third of the text size so it sits near the row centre.
		float h = (float) getHeight() / n;
		mPaint.setTextSize(Math.min(h * 0.8f, SystemUtils.dipToPixel(getContext(), 13)));
		for (int i = 0; i < n; i++) {
			mPaint.setFakeBoldText(i == mCurrent);
			canvas.drawText(mSections.get(i), getWidth() / 2f, h * i + h / 2 + mPaint.getTextSize() / 3, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int n = mSections.size();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (n == 0 || getHeight() == 0) {
				return true;
			}
			setBackgroundColor(Color.argb(40, 0, 0, 0));
			// The finger's share of the height picks the row: with 26 sections in a 520 px view,
			// y=130 gives 6.5, truncated to 6; positions above or below the view clamp to 0 or
			// n-1.
			int index = (int) (event.getY() / getHeight() * n);
			index = Math.max(0, Math.min(n - 1, index));
			// The prompt and listener are updated only when the row changes, not on every move.
			if (index != mCurrent) {
				mCurrent = index;
				if (mTextViewPrompt != null) {
					mTextViewPrompt.setText(mSections.get(index));
					mTextViewPrompt.setVisibility(View.VISIBLE);
				}
				if (mListener != null) {
					mListener.onSectionSelected(this, index);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			// -1 matches no row, so the next touch always reports its row, even if it is the same
			// one again.
			mCurrent = -1;
			if (mTextViewPrompt != null) {
				mTextViewPrompt.setVisibility(View.GONE);
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}

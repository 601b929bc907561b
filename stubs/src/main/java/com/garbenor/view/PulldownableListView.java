// Stand-in for the maker's framework class com.garbenor.view.PulldownableListView, written from the app's calls.
package com.garbenor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.fanglijy.R;
import com.garbenor.utils.SystemUtils;

/**
 * A ListView with a pull-down header. The header rests hidden at mPullDownViewPaddingTopMin; the
 * user drags it down by moving its top padding. Released at or past mPullDownViewPaddingTop (the
 * rest padding), it settles there and a run (a refresh) starts: onStartRun() and the listener's
 * onStartRun(this). endRun() ends the run and hides the header again.
 */
public class PulldownableListView extends ListView {

	public interface OnPullDownListener {
		void onStartRun(PulldownableListView view);
	}

	protected View mPullDownView;
	protected int mPullDownViewPaddingTop;
	protected int mPullDownViewPaddingTopMax;
	protected int mPullDownViewPaddingTopMin;
	protected boolean mIsTouching;
	protected boolean mIsRunning;
	protected OnPullDownListener mOnPullDownListener;

	private boolean mCanRun = true;
	private float mLastY = -1;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public PulldownableListView(Context context) {
		super(context);
		init();
	}

	public PulldownableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPullDownView = onCreatePullDownView();
		if (mPullDownView == null) {
			return;
		}
		addHeaderView(mPullDownView, null, false);
		mPullDownView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPullDownView.getMeasuredHeight();
		if (height <= 0) {
			height = SystemUtils.dipToPixel(getContext(), 60);
		}
		mPullDownViewPaddingTop = mPullDownView.getPaddingTop();
		mPullDownViewPaddingTopMin = mPullDownViewPaddingTop - height;
		mPullDownViewPaddingTopMax = mPullDownViewPaddingTop + height;
		setPullDownViewPaddingTop(mPullDownViewPaddingTopMin);
	}

	/** The header view; it is added as the first header row. */
	protected View onCreatePullDownView() {
		return LayoutInflater.from(getContext()).inflate(R.layout.fw_pulldown_header, this, false);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	/** false stops the user from pulling; startRun still works. */
	public void setCanRun(boolean canRun) {
		mCanRun = canRun;
	}

	/** Starts a run as if the user had pulled; the callbacks come from the main looper, after the caller returns. */
	public void startRun() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mIsRunning || mPullDownView == null) {
					return;
				}
				mIsTouching = false;
				if (mPullDownView.getPaddingTop() == mPullDownViewPaddingTop) {
					doStartRun();
				} else {
					setPullDownViewPaddingTop(mPullDownViewPaddingTop);
				}
			}
		});
	}

	/** Ends the run: onEndRun() and the header hides. */
	public void endRun() {
		if (!mIsRunning) {
			return;
		}
		mIsRunning = false;
		onEndRun();
		setPullDownViewPaddingTop(mPullDownViewPaddingTopMin);
	}

	private void doStartRun() {
		mIsRunning = true;
		onStartRun();
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onStartRun(this);
		}
	}

	/** Moves the header (clamped); a run starts when it settles at the rest padding with the finger up. */
	protected void setPullDownViewPaddingTop(int nPadding) {
		if (nPadding > mPullDownViewPaddingTopMax) {
			nPadding = mPullDownViewPaddingTopMax;
		} else if (nPadding < mPullDownViewPaddingTopMin) {
			nPadding = mPullDownViewPaddingTopMin;
		}
		int nOld = mPullDownView.getPaddingTop();
		if (nOld == nPadding) {
			return;
		}
		mPullDownView.setPadding(mPullDownView.getPaddingLeft(), nPadding, mPullDownView.getPaddingRight(),
				mPullDownView.getPaddingBottom());
		if (!mIsTouching && !mIsRunning && nPadding == mPullDownViewPaddingTop) {
			doStartRun();
		}
		onPullDownHeightChanged(nPadding, nOld);
	}

	/** Shows "pull" or "release" in the default header. */
	public void onPullDownHeightChanged(int nPaddingTop, int nPaddingTopOld) {
		TextView tv = (TextView) mPullDownView.findViewById(R.id.fw_pulldown_text);
		if (tv != null && !mIsRunning) {
			tv.setText(nPaddingTop < mPullDownViewPaddingTop ? R.string.fw_pull_refresh : R.string.fw_pull_release);
		}
	}

	/** A run starts: the default header shows its spinner. */
	protected void onStartRun() {
		TextView tv = (TextView) mPullDownView.findViewById(R.id.fw_pulldown_text);
		View pb = mPullDownView.findViewById(R.id.fw_pulldown_progress);
		if (tv != null && pb != null) {
			tv.setText(R.string.fw_pull_refreshing);
			pb.setVisibility(View.VISIBLE);
		}
	}

	/** A run ends: the default header hides its spinner. */
	protected void onEndRun() {
		View pb = mPullDownView.findViewById(R.id.fw_pulldown_progress);
		if (pb != null) {
			pb.setVisibility(View.GONE);
		}
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPullDownView != null && mCanRun && !mIsRunning) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mIsTouching = true;
				mLastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				mIsTouching = true;
				if (mLastY < 0) {
					mLastY = ev.getY();
				}
				int dy = (int) ((ev.getY() - mLastY) / 2);
				int cur = mPullDownView.getPaddingTop();
				if (dy != 0 && isAtTop() && (cur > mPullDownViewPaddingTopMin || dy > 0)) {
					mLastY = ev.getY();
					setPullDownViewPaddingTop(cur + dy);
					return true;
				} else if (dy != 0) {
					mLastY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsTouching = false;
				mLastY = -1;
				int top = mPullDownView.getPaddingTop();
				if (top == mPullDownViewPaddingTop) {
					doStartRun();
				} else if (top > mPullDownViewPaddingTop) {
					setPullDownViewPaddingTop(mPullDownViewPaddingTop);
				} else if (top > mPullDownViewPaddingTopMin) {
					setPullDownViewPaddingTop(mPullDownViewPaddingTopMin);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}

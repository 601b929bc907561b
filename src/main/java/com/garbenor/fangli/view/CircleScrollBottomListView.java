/*
 * A pull-to-refresh list whose header holds an avatar, name, sign, a message strip and a
 * background image that stretches as the user pulls. onCreatePullDownView inflates that header and
 * keeps its child views, and init then takes the header's inner view as the padded pull-down view
 * and sets its padding limits. Every padding change goes through setPullDownViewPaddingTop, which
 * clamps it. It starts a refresh when padding reaches the rest value with no finger down, and
 * passes the old and new padding to onPullDownHeightChanged for the label, arrow and background
 * updates. onStartRun and onEndRun switch the header between its refreshing and idle states.
 */
package com.garbenor.fangli.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.fanglijy.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.ScrollBottomLoadListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CircleScrollBottomListView extends ScrollBottomLoadListView{
	
	/**
	 * Formats the last-refresh stamp with unpadded month, day and hour, for example 2 digits of
	 * minutes after a one-digit hour such as 9:05.
	 */
	private static final SimpleDateFormat DATEFORMAT_YMDHM = new SimpleDateFormat("yyyy-M-d H:mm", Locale.getDefault());

	private View mView;
	private TextView mTextViewRefresh;
	private ProgressBar mProgressBarRefresh;
	private ImageView mImageViewArrow;
	public CircleImageView avtarImageView;
	public TextView nameTextView;
	public TextView signTextView;
	public LinearLayout msgLayout;
	public ImageView msgAvatarImageView;
	public TextView msgTextView;
	public ImageView backgroundImage;

	private RotateAnimation mRotateAnimationFlip;
	private RotateAnimation mRotateAnimationReverseFlip;
	
	private TextView mTextViewTime;
	private Date mDateRefreshLast;
	/**
	 * True while the arrow shows the release-to-refresh state; it makes each flip animation play
	 * once per crossing of the rest padding, not on every move.
	 */
	private boolean mPullToRefresh;
	
	/**
	 * Screen width in pixels; used as the upper limit of the background image height.
	 */
	int width = 0;
	/**
	 * 140 dp in pixels; the background image's resting height and its lower limit.
	 */
	int hight = 0;
	
	public CircleScrollBottomListView(Context context) {
		super(context);
		init();
	}
	
	public CircleScrollBottomListView(Context context,AttributeSet attrs){
		super(context,attrs);
		init();
	}
	
	/**
	 * mView and backgroundImage are read here, so this relies on onCreatePullDownView having
	 * already filled them, or these lines throw NullPointerException.
	 */
	private void init(){
		mRotateAnimationFlip = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimationFlip.setDuration(250);
		// Fill-after keeps the arrow at its end angle once the 250 ms rotation about its center
		// finishes.
		mRotateAnimationFlip.setFillAfter(true);
		mRotateAnimationFlip.setFillEnabled(true);
		mRotateAnimationReverseFlip = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimationReverseFlip.setDuration(250);
		mRotateAnimationReverseFlip.setFillAfter(true);
		mRotateAnimationReverseFlip.setFillEnabled(true);
		this.setHorizontalScrollBarEnabled(false);
        this.setHeaderDividersEnabled(false);
        this.setCacheColorHint(0);
        this.setSelector(new ColorDrawable(0));
    
        mPullDownView = mView;
        mPullDownViewPaddingTop = mPullDownView.getPaddingTop();
        int nPullHeight = SystemUtils.dipToPixel(getContext(), 80);
        // The pull height cancels out, so the maximum is only 40 raw pixels past rest. For
        // example, with rest padding 0 and 80 dp converting to 160 px, padding may run from -160
        // to 40.
        mPullDownViewPaddingTopMax = mPullDownViewPaddingTop + nPullHeight + 40 - nPullHeight;
        mPullDownViewPaddingTopMin = mPullDownViewPaddingTop - nPullHeight;
        // Starts at the minimum, so the header is pushed fully out of sight until pulled.
        this.setPullDownViewPaddingTop(mPullDownViewPaddingTopMin);
        
        width = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        hight = SystemUtils.dipToPixel(getContext(), 140);
        
        // Sets the background to its resting height; onPullDownHeightChanged later changes this
        // height step by step.
        ViewGroup.LayoutParams lp = backgroundImage.getLayoutParams();
        lp.height = hight;
        backgroundImage.setLayoutParams(lp);
	}
	
	@Override
    protected View onCreatePullDownView() {
		Context context = getContext();
		this.addHeaderView(new View(context));
        View viewRefresh = LayoutInflater.from(context).inflate(R.layout.action_header, null);
        mView = viewRefresh.findViewById(R.id.view);
        mProgressBarRefresh = (ProgressBar)viewRefresh.findViewById(R.id.pbRefresh);
        mImageViewArrow = (ImageView)viewRefresh.findViewById(R.id.ivPullArrow);
        mTextViewRefresh = (TextView)viewRefresh.findViewById(R.id.tvRefresh);
        mTextViewTime = (TextView)viewRefresh.findViewById(R.id.tvRefreshTime);
        mProgressBarRefresh.setVisibility(View.GONE);
        
        avtarImageView = (CircleImageView)viewRefresh.findViewById(R.id.ivAvtar);
        nameTextView = (TextView)viewRefresh.findViewById(R.id.tvName);
        signTextView = (TextView)viewRefresh.findViewById(R.id.tvSign);
        msgLayout = (LinearLayout)viewRefresh.findViewById(R.id.layoutMsg);
        msgAvatarImageView = (ImageView)viewRefresh.findViewById(R.id.msg_avatar);
        msgTextView = (TextView)viewRefresh.findViewById(R.id.msg_text);
        backgroundImage = (ImageView)viewRefresh.findViewById(R.id.ivBackground);
        
        return viewRefresh;
    }
	
	@Override
	protected void setPullDownViewPaddingTop(int nPadding) {
		// Padding changes are ignored unless the pull-down view is the header's inner view that
		// init chose.
		if(mPullDownView == mView){
			if(nPadding > mPullDownViewPaddingTopMax)
				nPadding = mPullDownViewPaddingTopMax;
			else if(nPadding < mPullDownViewPaddingTopMin)
				nPadding = mPullDownViewPaddingTopMin;
			int nPaddingTopCur = mPullDownView.getPaddingTop();
			// Nothing happens when the clamped value equals the current one, so repeated calls at
			// a limit do not fire callbacks.
			if(nPaddingTopCur != nPadding){
				mPullDownView.setPadding(mPullDownView.getPaddingLeft(), nPadding, 
					mPullDownView.getPaddingRight(),
					mPullDownView.getPaddingBottom());
				// A refresh starts when padding returns to exactly the rest value with no finger
				// down, such as after the base class moves it back to rest once the user lets go
				// past the threshold.
				if(mIsTouching == false && mPullDownView.getPaddingTop() == mPullDownViewPaddingTop){
					mIsRunning = true;
					onStartRun();
					if(mOnPullDownListener != null){
						mOnPullDownListener.onStartRun(this);
					}
				}
				onPullDownHeightChanged(nPadding, nPaddingTopCur);
			}
		}
	}
	
	@Override
	public void onPullDownHeightChanged(final int nPaddingTop,final int nPaddingTopOld){
		// During a refresh, the label, arrow and background are left as onStartRun set them.
		if(mIsRunning){
			
		}else{
			// Below rest padding means the user has not pulled far enough, so the label asks to
			// keep pulling and the arrow flips back if it was in release state.
			if(nPaddingTop < mPullDownViewPaddingTop){
                mTextViewRefresh.setText(getContext().getString(R.string.pull_refresh));
                if(mPullToRefresh){
                	mImageViewArrow.clearAnimation();
                	mImageViewArrow.startAnimation(mRotateAnimationReverseFlip);
                	mPullToRefresh = false;
                }
			}else{
                mTextViewRefresh.setText(getContext().getString(R.string.pull_refresh_release_refresh));
                if(!mPullToRefresh){
                	mPullToRefresh = true;
                	mImageViewArrow.clearAnimation();
                	mImageViewArrow.startAnimation(mRotateAnimationFlip);
                }
			}
			if(backgroundImage != null){
			 ViewGroup.LayoutParams lp = backgroundImage.getLayoutParams();
			 // The image grows by the same delta as the padding. With a resting height of 280 and
			 // a pull from 0 to 20, it becomes 300; pushing back below 280 is floored at 280, and
			 // it never exceeds the screen width.
			 lp.height += (nPaddingTop - nPaddingTopOld);
			 if(lp.height < hight){
				 lp.height = hight;
			 }
			 if(lp.height > width){
				 lp.height = width;
			 }
	         backgroundImage.setLayoutParams(lp);
			}
		}
	}
	
	@Override
    protected void onStartRun(){
        mProgressBarRefresh.setVisibility(View.VISIBLE);
        mTextViewRefresh.setText(getContext().getString(R.string.pull_refresh_refreshing));
        mImageViewArrow.clearAnimation();
        mImageViewArrow.setVisibility(View.GONE);
		
	}

	@Override
    protected void onEndRun(){
        mProgressBarRefresh.setVisibility(View.GONE);
        mImageViewArrow.setVisibility(View.VISIBLE);
        // Resetting the flag means the next pull past rest flips the arrow again.
        mPullToRefresh = false;
        mDateRefreshLast = new Date();
        mTextViewTime.setText(getContext().getString(R.string.pull_refresh_last_update) + 
        		DATEFORMAT_YMDHM.format(mDateRefreshLast));
	}
	
}

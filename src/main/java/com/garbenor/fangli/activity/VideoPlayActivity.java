/*
 * Plays the video whose path arrives in the "path" extra, with a seek bar and a play/pause button
 * in a control bar that hides itself. The activity itself is a Runnable, posted on the seek bar
 * about once a second, that copies the duration and position into the bar and reposts itself.
 * mRunnable, posted on the control layout, hides the bar after 5 seconds, and isPost records that
 * such a hide is pending. Touching the video toggles the bar, dragging the bar seeks, and reaching
 * the end closes the screen.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.garbenor.fanglijy.R;

public class VideoPlayActivity extends Activity implements SeekBar.OnSeekBarChangeListener,
		Runnable, View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, View.OnTouchListener {
	private VideoView mVideoView;
	private ImageView mBtnPlay;

	private SeekBar mSeekBar;
	private LinearLayout mLayoutsb;
	private String mVideoPath;
	private View mViewLoad;
	private Runnable mRunnable;
	/**
	 * True while a hide of the control bar is posted, so run does not post another one on every
	 * tick.
	 */
	private boolean isPost = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_videoplay);

		mVideoPath = this.getIntent().getStringExtra("path");

		mRunnable = new Runnable() {

			@Override
			public void run() {
				mLayoutsb.setVisibility(View.GONE);
				isPost = false;
			}
		};

		mVideoView = (VideoView) findViewById(R.id.vv);
		mSeekBar = (SeekBar) findViewById(R.id.sb);
		mBtnPlay = (ImageView) findViewById(R.id.btnPlay);
		mViewLoad = findViewById(R.id.pb);
		mLayoutsb = (LinearLayout) findViewById(R.id.layoutsb);

		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnTouchListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setVideoPath(mVideoPath);
		mVideoView.start();
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.postDelayed(this, 1000);
		mBtnPlay.setOnClickListener(this);
		mBtnPlay.setImageResource(R.drawable.player_btn_pause);
		findViewById(R.id.ivDel).setOnClickListener(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
		mSeekBar.removeCallbacks(this);
	}

	public static void launch(Activity activity, String path) {
		// A null or empty path opens nothing.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		Intent intent = new Intent(activity, VideoPlayActivity.class);
		intent.putExtra("path", path);
		activity.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Pausing also stops the progress loop, and onResume does not restart it; updates return only
	 * when the play button starts the video again.
	 */
	protected void onPause() {
		super.onPause();
		mVideoView.pause();
		mBtnPlay.setImageResource(R.drawable.player_btn_play);
		mSeekBar.removeCallbacks(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Progress is in milliseconds because run sets the maximum to the duration. For
			// example, with a 120000 ms video, a thumb in the middle gives 60000 and seeks to one
			// minute. The fromUser test keeps run's own setProgress from causing seeks.
			mVideoView.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// While dragging, neither the progress loop nor the auto-hide runs, so the thumb is not
		// moved under the finger and the bar stays shown.
		mSeekBar.removeCallbacks(this);
		mLayoutsb.removeCallbacks(mRunnable);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mSeekBar.postDelayed(this, 1000);
		mLayoutsb.postDelayed(mRunnable, 5000);
		isPost = true;
	}

	@Override
	public void run() {
		// The maximum is set on every tick because the duration is known only once the video is
		// prepared.
		mSeekBar.setMax(mVideoView.getDuration());
		mSeekBar.setProgress(mVideoView.getCurrentPosition());

		// A hide is scheduled only while the video plays, the bar is visible and no hide is
		// already pending.
		if (!isPost && mVideoView.isPlaying()) {
			if (mLayoutsb.getVisibility() == View.VISIBLE) {
				mLayoutsb.postDelayed(mRunnable, 5000);
				isPost = true;
			}
		}

		mSeekBar.postDelayed(this, 1000);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mVideoView && event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mLayoutsb.getVisibility() == View.GONE) {
				mLayoutsb.setVisibility(View.VISIBLE);
			} else if (mLayoutsb.getVisibility() == View.VISIBLE) {
				mLayoutsb.setVisibility(View.GONE);
			}
		}
		// Returning false leaves the touch for VideoView to handle as well.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPlay:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				mSeekBar.removeCallbacks(this);
				mBtnPlay.setImageResource(R.drawable.player_btn_play);
			} else {
				mVideoView.start();
				mSeekBar.postDelayed(this, 500);
				mBtnPlay.setImageResource(R.drawable.player_btn_pause);
			}
			// Any press restarts the 5-second hide timer; removing the old one first keeps a
			// single hide pending.
			mLayoutsb.removeCallbacks(mRunnable);
			mLayoutsb.postDelayed(mRunnable, 5000);
			isPost = true;
			break;
		case R.id.ivDel:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mSeekBar.removeCallbacks(this);
		mSeekBar.setProgress(mSeekBar.getMax());
		mBtnPlay.setImageResource(R.drawable.player_btn_play);
		finish();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mViewLoad.setVisibility(View.GONE);
		mSeekBar.post(this);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mViewLoad.setVisibility(View.GONE);
		mSeekBar.removeCallbacks(this);
		// Returning false leaves the error to VideoView's default handling.
		return false;
	}
}

package com.garbenor.fangli;

import android.media.MediaPlayer;

import java.io.File;

/**
 * Plays one local audio file at a time. isPlaying stays true while paused; isPause tells the
 * pause apart. The listener gets the clip length once it is prepared, and the end or a failure.
 */
public class FLMediaPlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface AudioListener {
		void AudioFilePlayMillisecTime(long millisec);

		void AudioFilePlayOver();

		void AduioFilePlayFail();
	}

	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private AudioListener mAudioListener;
	private boolean mIsPlaying;
	private boolean mIsPause;
	private boolean mIsPrepared;
	private Object mTag;

	public FLMediaPlayer() {
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	public void setOnAudioLenthListener(AudioListener listener) {
		mAudioListener = listener;
	}

	/**
	 * Stops the current clip and starts the file at path. False when the file is missing or
	 * cannot be opened.
	 */
	public boolean play(String path) {
		stop();
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			mMediaPlayer.reset();
			return false;
		}
		mIsPlaying = true;
		return true;
	}

	public void stop() {
		mMediaPlayer.reset();
		mIsPlaying = false;
		mIsPause = false;
		mIsPrepared = false;
	}

	public void paush() {
		if (mIsPlaying && !mIsPause) {
			mIsPause = true;
			if (mIsPrepared) {
				mMediaPlayer.pause();
			}
		}
	}

	public void goOn() {
		if (mIsPlaying && mIsPause) {
			mIsPause = false;
			if (mIsPrepared) {
				mMediaPlayer.start();
			}
		}
	}

	public boolean isPlaying() {
		return mIsPlaying;
	}

	public boolean isPause() {
		return mIsPause;
	}

	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mIsPrepared = true;
		if (!mIsPause) {
			mp.start();
		}
		if (mAudioListener != null) {
			mAudioListener.AudioFilePlayMillisecTime(mp.getDuration());
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
		if (mAudioListener != null) {
			mAudioListener.AudioFilePlayOver();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		if (mAudioListener != null) {
			mAudioListener.AduioFilePlayFail();
		}
		return true;
	}
}

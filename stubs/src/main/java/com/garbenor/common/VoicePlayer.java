// Stand-in for the maker's framework class com.garbenor.common.VoicePlayer, written from the app's calls.
// One shared player of voice files (MediaPlayer). Every listener hears about every VoicePath played, on the
// main thread; while a stop, error or completion is being told, isPlaying(path) is still true for that path.
package com.garbenor.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface OnVoicePlayListener {
		void onVoicePlayStarted(VoicePath path);

		void onVoicePlayStoped(VoicePath path);

		void onVoicePlayErrored(VoicePath path);

		void onVoicePlayCompletioned(VoicePath path);
	}

	private static final int STOPPED = 0;
	private static final int ERRORED = 1;
	private static final int COMPLETED = 2;

	private static VoicePlayer sInstance;

	private final List<OnVoicePlayListener> mListeners = new ArrayList<OnVoicePlayListener>();
	private Context mContext;
	private MediaPlayer mPlayer;
	private VoicePath mPlayingPath;
	private boolean mSpeakerOn = true;

	public static synchronized VoicePlayer getInstance() {
		if (sInstance == null) {
			sInstance = new VoicePlayer();
		}
		return sInstance;
	}

	public void initial(Context context) {
		mContext = context.getApplicationContext();
	}

	public void addVoicePlayListener(OnVoicePlayListener l) {
		if (!mListeners.contains(l)) {
			mListeners.add(l);
		}
	}

	public void removeVoicePlayListener(OnVoicePlayListener l) {
		mListeners.remove(l);
	}

	/** Stops what plays and frees the media player; the player stays usable. */
	public void release() {
		stop();
	}

	public boolean isPlaying(VoicePath path) {
		return path != null && path == mPlayingPath;
	}

	public void stop() {
		if (mPlayer != null) {
			end(STOPPED);
		}
	}

	/** On: the loudspeaker and the music stream; off: the earpiece and the voice call stream. */
	public void setSpeakerOn(boolean on) {
		mSpeakerOn = on;
		if (mContext != null) {
			((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
		}
	}

	public void play(VoicePath path) {
		play(path, false);
	}

	/** bLoop: play the file over and over until stopped. */
	public void play(VoicePath path, boolean bLoop) {
		stop();
		MediaPlayer mp = new MediaPlayer();
		mPlayer = mp;
		mPlayingPath = path;
		try {
			mp.setAudioStreamType(mSpeakerOn ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
			mp.setDataSource(path.getVoiceFilePath());
			mp.setLooping(bLoop);
			mp.setOnCompletionListener(this);
			mp.setOnErrorListener(this);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			Log.w("VoicePlayer", "cannot play", e);
			end(ERRORED);
			return;
		}
		for (OnVoicePlayListener l : new ArrayList<OnVoicePlayListener>(mListeners)) {
			l.onVoicePlayStarted(path);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp == mPlayer) {
			end(COMPLETED);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == mPlayer) {
			end(ERRORED);
		}
		return true;
	}

	private void end(int how) {
		MediaPlayer mp = mPlayer;
		VoicePath path = mPlayingPath;
		mPlayer = null;
		try {
			mp.stop();
		} catch (Exception e) {
			// not started
		}
		mp.release();
		for (OnVoicePlayListener l : new ArrayList<OnVoicePlayListener>(mListeners)) {
			if (how == STOPPED) {
				l.onVoicePlayStoped(path);
			} else if (how == ERRORED) {
				l.onVoicePlayErrored(path);
			} else {
				l.onVoicePlayCompletioned(path);
			}
		}
		if (mPlayer == null && mPlayingPath == path) {
			mPlayingPath = null;
		}
	}
}

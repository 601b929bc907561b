// Stand-in for the maker's chat framework class com.garbenor.im.messageprocessor.VoicePlayProcessor: plays
// voice messages through the loudspeaker or the earpiece (kept across restarts), optionally switching to the
// earpiece while the phone is held to the ear.
package com.garbenor.im.messageprocessor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;

import java.io.File;

public class VoicePlayProcessor implements MediaPlayer.OnCompletionListener, SensorEventListener {

	private static final VoicePlayProcessor sInstance = new VoicePlayProcessor();

	private Context mContext;
	private MediaPlayer mPlayer;
	private String mPlayingId;
	private boolean mAutoSwitchSpeaker;
	private boolean mNear;

	public static VoicePlayProcessor getInstance() {
		return sInstance;
	}

	/** The same player as getInstance(). */
	public static VoicePlayProcessor getInstance_2() {
		return sInstance;
	}

	public void initial(Context context) {
		mContext = context.getApplicationContext();
	}

	private Context context() {
		return mContext != null ? mContext : XApplication.getApplication();
	}

	public boolean isSpeakerOn() {
		return context().getSharedPreferences("im_config", Context.MODE_PRIVATE).getBoolean("speaker", true);
	}

	public void setSpeakerOn(boolean b) {
		context().getSharedPreferences("im_config", Context.MODE_PRIVATE).edit().putBoolean("speaker", b).commit();
		route();
	}

	public void setAutoSwitchSpeaker(boolean b) {
		mAutoSwitchSpeaker = b;
	}

	public boolean isPlaying(XMessage m) {
		return mPlayer != null && m.getId().equals(mPlayingId);
	}

	/** Plays the message's voice (local file, else its URL); the message playing now is stopped instead. */
	public void play(XMessage m) {
		boolean bSame = isPlaying(m);
		release();
		if (bSame) {
			return;
		}
		String path = m.getVoiceFilePath();
		if (path == null || !new File(path).exists()) {
			path = m.getVoiceDownloadUrl();
		}
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			mPlayer.setDataSource(path);
			mPlayer.setOnCompletionListener(this);
			mPlayingId = m.getId();
			route();
			mPlayer.prepare();
			mPlayer.start();
			SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
			Sensor proximity = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			if (mAutoSwitchSpeaker && proximity != null) {
				sm.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	/** Stops playing and gives the audio back. */
	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
			if (sm != null) {
				sm.unregisterListener(this);
			}
			AudioManager am = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
			am.setMode(AudioManager.MODE_NORMAL);
			am.setSpeakerphoneOn(false);
		}
		mPlayingId = null;
		mNear = false;
	}

	/** While playing: loudspeaker when switched on and not held to the ear, else the earpiece. */
	private void route() {
		if (mPlayer == null) {
			return;
		}
		AudioManager am = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
		am.setMode(AudioManager.MODE_IN_COMMUNICATION);
		am.setSpeakerphoneOn(isSpeakerOn() && !(mAutoSwitchSpeaker && mNear));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		mNear = event.values[0] < event.sensor.getMaximumRange();
		route();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

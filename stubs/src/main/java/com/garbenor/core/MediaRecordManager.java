// Stand-in for the maker's framework class com.garbenor.core.MediaRecordManager, written from the app's calls.
// Records the microphone to an AMR file (MediaRecorder), one recording at a time.
package com.garbenor.core;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import com.garbenor.utils.SystemUtils;

import java.io.File;

public class MediaRecordManager {

	private static MediaRecordManager sInstance;

	private final Context mContext;
	private MediaRecorder mRecorder;
	private String mRecordFilePath;
	private long mStartTime;
	private long mRecordTime;

	private MediaRecordManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized MediaRecordManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MediaRecordManager(context);
		}
		return sInstance;
	}

	/** Makes the folder the recordings go to. */
	public void open() {
		getRecordDir().mkdirs();
	}

	/** Ends any recording in progress. */
	public void close() {
		stopRecord();
	}

	public void startRecord() {
		stopRecord();
		File dir = getRecordDir();
		dir.mkdirs();
		mRecordFilePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		mRecordTime = 0;
		MediaRecorder r = new MediaRecorder();
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(mRecordFilePath);
			r.prepare();
			r.start();
			mRecorder = r;
			mStartTime = System.currentTimeMillis();
		} catch (Exception e) {
			Log.w("MediaRecordManager", "cannot record", e);
			r.release();
		}
	}

	public void stopRecord() {
		if (mRecorder != null) {
			mRecordTime = System.currentTimeMillis() - mStartTime;
			try {
				mRecorder.stop();
			} catch (Exception e) {
				// too short to hold any data
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** Milliseconds recorded so far, or of the last recording once stopped. */
	public long getRecordTime() {
		return mRecorder != null ? System.currentTimeMillis() - mStartTime : mRecordTime;
	}

	public String getRecordFilePath() {
		return mRecordFilePath;
	}

	/** The loudness since the last call, in dB of the recorder's amplitude; 0 when not recording. */
	public double getCurrentDecibel() {
		if (mRecorder == null) {
			return 0;
		}
		int amp = mRecorder.getMaxAmplitude();
		return amp > 1 ? 20 * Math.log10(amp) : 0;
	}

	private File getRecordDir() {
		return new File(SystemUtils.getExternalCachePath(mContext), "record");
	}
}

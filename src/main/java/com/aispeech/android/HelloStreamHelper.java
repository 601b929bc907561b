package com.aispeech.android;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.aispeech.AIEngine;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.fangli.FLEventCode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.json.JSONObject;

/**
 * The app's side of the speech-scoring engine. It records the microphone into a wav file while
 * streaming the sound to the engine, and raises the FLEventCode AIEngin*_HS events:
 * AIEnginNewSuccess_HS / AIEnginNewFaile_HS once the engine is made, AIEnginRecordFaile_HS when
 * the microphone cannot be opened, and AIEnginRecordResult_HS(JSONObject result, String wav path)
 * after each stopped recording.
 */
public class HelloStreamHelper {

	private static final int SAMPLE_RATE = AIEngine.SAMPLE_RATE;

	private static HelloStreamHelper sInstance;

	private final String mUserId;
	private AIEngine mEngine;
	private AudioRecord mAudioRecord;
	private Thread mRecordThread;
	private volatile boolean mRecording;
	private String mSavePath;
	private Object mTag;

	private HelloStreamHelper(String userId) {
		mUserId = userId;
	}

	/**
	 * One helper, and so one engine, for the user.
	 */
	public static HelloStreamHelper getInstance(String userId) {
		if (sInstance == null || !TextUtils.equals(sInstance.mUserId, userId)) {
			sInstance = new HelloStreamHelper(userId);
		}
		return sInstance;
	}

	/**
	 * Makes the engine unless it is there; hasEngin turns true when AIEnginNewSuccess_HS arrives.
	 */
	public void onCreate(Activity activity) {
		if (mEngine != null) {
			return;
		}
		final AIEngine engine;
		try {
			engine = new AIEngine();
		} catch (Exception e) {
			e.printStackTrace();
			AndroidEventManager.getInstance().pushEvent(FLEventCode.AIEnginNewFaile_HS);
			return;
		}
		AndroidEventManager.getInstance().pushEventEx(FLEventCode.AIEnginNewSuccess_HS,
				new EventManager.OnEventListener() {
					@Override
					public void onEventRunEnd(Event event) {
						mEngine = engine;
					}
				});
	}

	public boolean hasEngin() {
		return mEngine != null;
	}

	public boolean isRecording() {
		return mRecording;
	}

	/**
	 * Starts recording into savePath (wav, 16 kHz mono) to be scored against refText.
	 */
	public void startRecord(String savePath, String refText) {
		if (mRecording) {
			return;
		}
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10 * 2);
		AudioRecord record = null;
		OutputStream out = null;
		try {
			if (mEngine == null) {
				throw new IllegalStateException("no engine");
			}
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IllegalStateException("microphone not available");
			}
			out = new FileOutputStream(savePath);
			// Placeholder header; the sizes are written once the recording stops.
			out.write(wavHeader(0));
			record.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
			if (record != null) {
				record.release();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			AndroidEventManager.getInstance().pushEvent(FLEventCode.AIEnginRecordFaile_HS);
			return;
		}
		mAudioRecord = record;
		mSavePath = savePath;
		mEngine.start(refText);
		mRecording = true;
		final AIEngine engine = mEngine;
		final AudioRecord recorder = record;
		final OutputStream output = out;
		final byte[] buffer = new byte[bufferSize];
		mRecordThread = new Thread("HelloStreamRecord") {
			@Override
			public void run() {
				long start = System.nanoTime();
				long total = 0;
				try {
					while (mRecording) {
						int n = recorder.read(buffer, 0, buffer.length);
						if (n > 0) {
							output.write(buffer, 0, n);
							engine.feed(buffer, n);
							total += n;
						}
						// Keeps to real time where read does not wait for the sound (an emulated
						// microphone hands out its buffer at once).
						long ahead = total * 1000 / (SAMPLE_RATE * 2) - (System.nanoTime() - start) / 1000000;
						if (ahead > 0) {
							Thread.sleep(Math.min(ahead, buffer.length * 1000 / (SAMPLE_RATE * 2)));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		mRecordThread.start();
	}

	/**
	 * Ends the recording, completes the wav file and raises AIEnginRecordResult_HS with the
	 * engine's answer; it has no "result" when the recording could not be scored.
	 */
	public void stopRecord() {
		if (!mRecording) {
			return;
		}
		mRecording = false;
		try {
			mRecordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mAudioRecord.stop();
		mAudioRecord.release();
		mAudioRecord = null;
		try {
			RandomAccessFile raf = new RandomAccessFile(mSavePath, "rw");
			try {
				raf.write(wavHeader(raf.length() - 44));
			} finally {
				raf.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		JSONObject result = mEngine.stop();
		AndroidEventManager.getInstance().pushEvent(FLEventCode.AIEnginRecordResult_HS, result, mSavePath);
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	/**
	 * The 44-byte header of a 16 kHz 16-bit mono PCM wav file holding dataSize bytes of sound.
	 */
	private static byte[] wavHeader(long dataSize) {
		long byteRate = SAMPLE_RATE * 2;
		byte[] h = new byte[44];
		putString(h, 0, "RIFF");
		putInt(h, 4, dataSize + 36);
		putString(h, 8, "WAVE");
		putString(h, 12, "fmt ");
		putInt(h, 16, 16);
		h[20] = 1; // PCM
		h[22] = 1; // mono
		putInt(h, 24, SAMPLE_RATE);
		putInt(h, 28, byteRate);
		h[32] = 2; // block align
		h[34] = 16; // bits per sample
		putString(h, 36, "data");
		putInt(h, 40, dataSize);
		return h;
	}

	private static void putString(byte[] b, int at, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[at + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int at, long v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
		b[at + 2] = (byte) (v >> 16);
		b[at + 3] = (byte) (v >> 24);
	}
}

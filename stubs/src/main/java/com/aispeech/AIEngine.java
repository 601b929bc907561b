// Stand-in for the AiSpeech pronunciation-scoring engine (a cloud service that can't be had) behind
// com.aispeech.android.HelloStreamHelper. It scores what it is fed against the reference text from
// the recording alone: how long the voice sounds against how long the text takes to read, and how
// loud the voice is; each word gets the share of voice found in its part of the recording.
package com.aispeech;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AIEngine {

	/** Rate of the PCM given to feed(): 16 kHz, 16-bit little-endian, mono. */
	public static final int SAMPLE_RATE = 16000;

	private static final Pattern WORD = Pattern.compile("[A-Za-z0-9']+|[\\u4e00-\\u9fa5]");
	private static final int FRAME_MS = 20;

	private String refText;
	private int sampleRate = SAMPLE_RATE;
	private ByteArrayOutputStream pcm;

	/**
	 * Starts a session for refText; a session still open is dropped.
	 */
	public synchronized void start(String refText) {
		this.refText = refText;
		this.sampleRate = SAMPLE_RATE;
		this.pcm = new ByteArrayOutputStream();
	}

	/**
	 * Adds size bytes of 16 kHz 16-bit little-endian mono PCM to the session.
	 */
	public synchronized void feed(byte[] data, int size) {
		if (pcm != null) {
			pcm.write(data, 0, size);
		}
	}

	/**
	 * Adds a recording file to the session: a WAV file (16-bit PCM, any rate, mono or stereo; a
	 * header whose sizes were never filled in is read to the end of the file) or a file of raw
	 * PCM as feed() takes it.
	 */
	public synchronized void feedFile(String path) throws IOException {
		if (pcm == null) {
			return;
		}
		byte[] file = readAll(new File(path));
		if (file.length >= 12 && new String(file, 0, 4, "US-ASCII").equals("RIFF")
				&& new String(file, 8, 4, "US-ASCII").equals("WAVE")) {
			feedWav(file);
		} else {
			pcm.write(file, 0, file.length);
		}
	}

	/**
	 * Ends the session and scores it: {"result":{"overall":0-100,"details":[{"char":word,
	 * "score":0-100},...]}}, the words being those of the reference text in order. Without a
	 * session, reference words or audio: {"errId":..,"error":..} and no "result".
	 */
	public synchronized JSONObject stop() {
		ByteArrayOutputStream data = pcm;
		pcm = null;
		try {
			if (data == null) {
				return error(1, "no session started");
			}
			List<String> words = new ArrayList<String>();
			Matcher m = WORD.matcher(refText == null ? "" : refText);
			while (m.find()) {
				words.add(m.group());
			}
			if (words.isEmpty()) {
				return error(2, "no words in the reference text");
			}
			byte[] bytes = data.toByteArray();
			int frameLen = sampleRate * FRAME_MS / 1000;
			int frames = bytes.length / 2 / frameLen;
			if (frames == 0) {
				return error(3, "no audio");
			}
			return score(words, bytes, frames, frameLen);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject score(List<String> words, byte[] bytes, int frames, int frameLen) throws JSONException {
		// loudness of every 20 ms frame
		double[] rms = new double[frames];
		for (int f = 0; f < frames; f++) {
			double sum = 0;
			for (int i = 0; i < frameLen; i++) {
				int at = (f * frameLen + i) * 2;
				short s = (short) ((bytes[at] & 0xff) | (bytes[at + 1] << 8));
				sum += (double) s * s;
			}
			rms[f] = Math.sqrt(sum / frameLen);
		}
		// a frame is voiced when clearly above the recording's own noise floor (or, in a
		// recording without pauses, above half its loudest frame)
		double[] sorted = rms.clone();
		Arrays.sort(sorted);
		double threshold = Math.max(Math.min(sorted[frames / 10] * 2.5, sorted[frames - 1] * 0.5), 300);
		boolean[] voiced = new boolean[frames];
		int voicedFrames = 0;
		int first = -1;
		int last = -1;
		double voicedEnergy = 0;
		for (int f = 0; f < frames; f++) {
			voiced[f] = rms[f] > threshold;
			if (voiced[f]) {
				voicedFrames++;
				voicedEnergy += rms[f];
				if (first < 0) {
					first = f;
				}
				last = f;
			}
		}

		// time the text takes to read: 0.2 s a word plus 0.06 s a letter, 0.3 s a Chinese character
		double[] expected = new double[words.size()];
		double expectedTotal = 0;
		for (int w = 0; w < expected.length; w++) {
			String word = words.get(w);
			expected[w] = word.charAt(0) >= 0x4e00 ? 0.3 : 0.2 + 0.06 * word.length();
			expectedTotal += expected[w];
		}

		int overall = 0;
		if (voicedFrames > 0) {
			double ratio = voicedFrames * FRAME_MS / 1000.0 / expectedTotal;
			double lengthScore = 100 * Math.min(ratio, 1 / ratio);
			double db = 20 * Math.log10(voicedEnergy / voicedFrames / 32768);
			double loudnessScore = Math.max(0, Math.min(100, (db + 45) * 4));
			overall = clamp(Math.round(0.7 * lengthScore + 0.3 * loudnessScore));
		}

		// each word gets its share of the voiced stretch, by its reading time
		JSONArray details = new JSONArray();
		double at = first;
		for (int w = 0; w < expected.length; w++) {
			int score = 0;
			if (voicedFrames > 0) {
				double span = (last - first + 1) * expected[w] / expectedTotal;
				int from = (int) Math.floor(at);
				int to = Math.max(from + 1, (int) Math.floor(at + span));
				int hit = 0;
				for (int f = from; f < to && f < frames; f++) {
					if (voiced[f]) {
						hit++;
					}
				}
				at += span;
				score = clamp(Math.round(0.5 * overall + 50.0 * hit / (to - from)));
			}
			details.put(new JSONObject().put("char", words.get(w)).put("score", score));
		}
		JSONObject result = new JSONObject();
		result.put("overall", overall);
		result.put("details", details);
		return new JSONObject().put("result", result);
	}

	private void feedWav(byte[] file) throws IOException {
		int channels = 1;
		int bits = 16;
		int pos = 12;
		while (pos + 8 <= file.length) {
			String id = new String(file, pos, 4, "US-ASCII");
			int size = readInt(file, pos + 4);
			int body = pos + 8;
			if (id.equals("fmt ")) {
				channels = readShort(file, body + 2);
				sampleRate = readInt(file, body + 4);
				bits = readShort(file, body + 14);
			} else if (id.equals("data")) {
				if (bits != 16 || channels < 1) {
					throw new IOException("only 16-bit PCM WAV is supported");
				}
				int end = size <= 0 || body + size > file.length ? file.length : body + size;
				int frame = 2 * channels;
				for (int i = body; i + frame <= end; i += frame) {
					int sum = 0;
					for (int c = 0; c < channels; c++) {
						sum += (short) readShort(file, i + 2 * c);
					}
					int s = sum / channels;
					pcm.write(s & 0xff);
					pcm.write((s >> 8) & 0xff);
				}
				return;
			}
			if (size < 0) {
				break;
			}
			pos = body + size + (size & 1);
		}
		throw new IOException("WAV file without data");
	}

	private static int readShort(byte[] b, int at) {
		return (b[at] & 0xff) | ((b[at + 1] & 0xff) << 8);
	}

	private static int readInt(byte[] b, int at) {
		return readShort(b, at) | (readShort(b, at + 2) << 16);
	}

	private static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static int clamp(long v) {
		return (int) Math.max(0, Math.min(100, v));
	}

	private static JSONObject error(int errId, String message) throws JSONException {
		return new JSONObject().put("errId", errId).put("error", message);
	}
}

/*
 * Stand-in for the app's backend and chat server (test code): makes the seeded media at startup, small but real
 * files (a sine-tone WAV, a solid PNG/JPEG, a few-frame MJPEG AVI), and the thumbnails of uploaded pictures.
 */
package com.garbenor.standin;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;

public class Media {

	/** A seed "media" row: name (its extension picks the kind), tone (Hz) and ms for .wav, color (hex rgb) for the rest. */
	static byte[] make(JsonObject m) throws IOException {
		String name = m.get("name").getAsString().toLowerCase();
		int rgb = m.has("color") ? Integer.parseInt(m.get("color").getAsString(), 16) : 0x808080;
		if (name.endsWith(".wav")) {
			return wav(m.get("tone").getAsInt(), m.get("ms").getAsInt());
		} else if (name.endsWith(".avi")) {
			return avi(rgb, m.has("frames") ? m.get("frames").getAsInt() : 5);
		}
		return image(rgb, 48, 48, name.endsWith(".jpg") ? "jpg" : "png");
	}

	/** 8 kHz 16-bit mono PCM sine tone. */
	static byte[] wav(int hz, int ms) {
		int rate = 8000, n = rate * ms / 1000;
		ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
				.putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes()).putInt(n * 2);
		for (int i = 0; i < n; i++) {
			b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
		}
		return b.array();
	}

	static byte[] image(int rgb, int w, int h, String format) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		return encode(img, format);
	}

	private static byte[] encode(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** A PNG scaled down to fit maxW x maxH; null when the data is no picture or already fits. */
	static byte[] thumb(byte[] data, int maxW, int maxH) throws IOException {
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
		if (src == null) {
			return null;
		}
		double f = Math.min((double) maxW / src.getWidth(), (double) maxH / src.getHeight());
		if (f >= 1) {
			return null;
		}
		int w = Math.max(1, (int) (src.getWidth() * f)), h = Math.max(1, (int) (src.getHeight() * f));
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		return encode(dst, "png");
	}

	/** A 32x24 MJPEG AVI at 5 frames a second, the colour brightening frame by frame. */
	static byte[] avi(int rgb, int frames) throws IOException {
		int w = 32, h = 24, max = 0;
		ByteArrayOutputStream movi = new ByteArrayOutputStream(), idx = new ByteArrayOutputStream();
		for (int i = 0; i < frames; i++) {
			float k = 0.4f + 0.6f * (i + 1) / frames;
			int c = ((int) ((rgb >> 16 & 255) * k) << 16) | ((int) ((rgb >> 8 & 255) * k) << 8) | (int) ((rgb & 255) * k);
			byte[] jpg = image(c, w, h, "jpg");
			max = Math.max(max, jpg.length);
			idx.write(le("00dc", 0x10, movi.size() + 4, jpg.length));
			movi.write(chunk("00dc", jpg));
		}
		byte[] avih = le(200000, max * 5, 0, 0x10, frames, 0, 1, max, w, h, 0, 0, 0, 0);
		byte[] strh = le("vids", "MJPG", 0, (short) 0, (short) 0, 0, 1, 5, 0, frames, max, -1, 0,
				(short) 0, (short) 0, (short) w, (short) h);
		byte[] strf = le(40, w, h, (short) 1, (short) 24, "MJPG", w * h * 3, 0, 0, 0, 0);
		byte[] hdrl = list("LIST", "hdrl", chunk("avih", avih), list("LIST", "strl", chunk("strh", strh), chunk("strf", strf)));
		return list("RIFF", "AVI ", hdrl, list("LIST", "movi", movi.toByteArray()), chunk("idx1", idx.toByteArray()));
	}

	private static byte[] chunk(String id, byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(le(id, data.length));
		out.write(data);
		if ((data.length & 1) == 1) {
			out.write(0);
		}
		return out.toByteArray();
	}

	private static byte[] list(String kind, String type, byte[]... parts) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(type.getBytes("ISO-8859-1"));
		for (byte[] p : parts) {
			body.write(p);
		}
		return chunk(kind, body.toByteArray());
	}

	/** Little-endian fields: Integer 4 bytes, Short 2 bytes, String its 4 ASCII bytes. */
	private static byte[] le(Object... values) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (Object v : values) {
			if (v instanceof String) {
				b.put(((String) v).getBytes("ISO-8859-1"));
			} else if (v instanceof Short) {
				b.putShort((Short) v);
			} else {
				b.putInt((Integer) v);
			}
		}
		byte[] r = new byte[b.position()];
		b.flip();
		b.get(r);
		return r;
	}
}

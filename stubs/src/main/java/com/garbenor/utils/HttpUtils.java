// Stand-in for the maker's framework class com.garbenor.utils.HttpUtils, written from the app's calls.
// It uses java.net.HttpURLConnection, so Java's http.proxyHost/http.proxyPort settings route it.
package com.garbenor.utils;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpUtils {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/** Posted to the handler (or run on the worker thread when there is none) as a transfer advances. */
	public static abstract class ProgressRunnable implements Runnable {
		protected int mPercentage;

		public int getPercentage() {
			return mPercentage;
		}
	}

	/** The body of a GET, or null when the request fails. */
	public static String doGetString(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POSTs the fields (form-urlencoded, or multipart when files maps field names to local paths) and
	 * returns the body; null on failure or when cancel becomes true. Null field values are left out.
	 */
	public static String doPost(String url, HashMap<String, String> values, HashMap<String, String> files,
			ProgressRunnable pr, Handler handler, AtomicBoolean cancel) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			if (files == null || files.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				if (values != null) {
					for (Map.Entry<String, String> e : values.entrySet()) {
						if (e.getValue() != null) {
							if (sb.length() > 0) {
								sb.append('&');
							}
							sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(e.getValue(), "UTF-8"));
						}
					}
				}
				byte[] body = sb.toString().getBytes("UTF-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			} else {
				String boundary = "----fw" + System.currentTimeMillis();
				List<Object> parts = new ArrayList<Object>();
				if (values != null) {
					for (Map.Entry<String, String> e : values.entrySet()) {
						if (e.getValue() != null) {
							parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
									+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
						}
					}
				}
				for (Map.Entry<String, String> e : files.entrySet()) {
					File f = new File(e.getValue());
					parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
							.getBytes("UTF-8"));
					parts.add(f);
					parts.add("\r\n".getBytes("UTF-8"));
				}
				parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				long total = 0;
				for (Object p : parts) {
					total += p instanceof File ? ((File) p).length() : ((byte[]) p).length;
				}
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				conn.setFixedLengthStreamingMode(total);
				OutputStream os = conn.getOutputStream();
				long done = 0;
				for (Object p : parts) {
					if (p instanceof File) {
						InputStream is = new FileInputStream((File) p);
						try {
							done = copy(is, os, done, total, pr, handler, cancel);
						} finally {
							is.close();
						}
						if (done < 0) {
							return null;
						}
					} else {
						os.write((byte[]) p);
						done += ((byte[]) p).length;
					}
				}
				os.close();
				publish(pr, handler, 100);
			}
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Downloads url into localPath (a trailing separator is dropped, as java.io.File does), creating
	 * the folders. Returns false on failure or cancel, leaving no partial file behind.
	 */
	public static boolean doDownload(String url, String localPath, ProgressRunnable pr, Handler handler,
			AtomicBoolean cancel) {
		HttpURLConnection conn = null;
		File dst = new File(localPath);
		File tmp = new File(dst.getPath() + ".tmp");
		try {
			conn = open(url);
			if (conn.getResponseCode() / 100 != 2) {
				return false;
			}
			FileHelper.checkOrCreateDirectory(dst.getParent());
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			long done;
			try {
				done = copy(is, os, 0, conn.getContentLength(), pr, handler, cancel);
			} finally {
				is.close();
				os.close();
			}
			if (done < 0) {
				tmp.delete();
				return false;
			}
			dst.delete();
			return tmp.renameTo(dst);
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	/** The response body as UTF-8 (the error body for an error status), or null when there is none. */
	private static String readBody(HttpURLConnection conn) throws Exception {
		InputStream is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			copy(is, bos, 0, -1, null, null, null);
		} finally {
			is.close();
		}
		return bos.toString("UTF-8");
	}

	/** Copies is to os; returns the new count of bytes done, or -1 when cancelled. */
	private static long copy(InputStream is, OutputStream os, long done, long total, ProgressRunnable pr,
			Handler handler, AtomicBoolean cancel) throws Exception {
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) != -1) {
			if (cancel != null && cancel.get()) {
				return -1;
			}
			os.write(buf, 0, n);
			done += n;
			if (total > 0) {
				publish(pr, handler, (int) (done * 100 / total));
			}
		}
		return done;
	}

	private static void publish(ProgressRunnable pr, Handler handler, int percentage) {
		if (pr != null && percentage != pr.mPercentage) {
			pr.mPercentage = percentage;
			if (handler != null) {
				handler.post(pr);
			} else {
				pr.run();
			}
		}
	}
}

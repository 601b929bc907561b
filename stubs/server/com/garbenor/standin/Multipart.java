/*
 * Stand-in for the app's backend and chat server (test code): request parameter parsing. Reads the query string,
 * application/x-www-form-urlencoded bodies and multipart/form-data bodies (form fields and uploaded files).
 */
package com.garbenor.standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Multipart {

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	/** One uploaded file of a multipart body. */
	public static class Part {
		public String name;
		public String filename;
		public String type;
		public byte[] data;
	}

	/** Query or urlencoded pairs; the app appends some GET values without encoding, so a bad escape stays as sent. */
	static void parseQuery(String raw, Map<String, String> out) {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			out.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	static void parseBody(String contentType, byte[] body, Map<String, String> fields, Map<String, Part> files) {
		String ct = contentType == null ? "" : contentType.toLowerCase();
		if (ct.startsWith("multipart/")) {
			parseMultipart(boundary(contentType), body, fields, files);
		} else {
			parseQuery(new String(body, UTF8), fields);
		}
	}

	private static String boundary(String contentType) {
		Matcher m = Pattern.compile("(?i)boundary=(\"([^\"]*)\"|[^;\\s]*)").matcher(contentType);
		if (!m.find()) {
			return "";
		}
		return m.group(2) != null ? m.group(2) : m.group(1);
	}

	private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=(?:\"([^\"]*)\"|([^;\\s]*))");
	private static final Pattern FILENAME = Pattern.compile("(?i)[;\\s]filename=(?:\"([^\"]*)\"|([^;\\s]*))");
	private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

	private static void parseMultipart(String boundary, byte[] body, Map<String, String> fields, Map<String, Part> files) {
		byte[] delim = ("--" + boundary).getBytes(LATIN1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			while (start < body.length && (body[start] == '\r' || body[start] == '\n')) {
				start++;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end > start && body[end - 1] == '\n') {
				end--;
			}
			if (end > start && body[end - 1] == '\r') {
				end--;
			}
			int sep = indexOf(body, "\r\n\r\n".getBytes(LATIN1), start);
			int sepLen = 4;
			if (sep < 0 || sep > end) {
				sep = indexOf(body, "\n\n".getBytes(LATIN1), start);
				sepLen = 2;
			}
			if (sep >= 0 && sep <= end) {
				String headers = new String(body, start, sep - start, UTF8);
				byte[] data = Arrays.copyOfRange(body, Math.min(sep + sepLen, end), end);
				String name = group(NAME, headers);
				String filename = group(FILENAME, headers);
				if (name != null) {
					if (filename == null) {
						fields.put(name, new String(data, UTF8));
					} else {
						Part p = new Part();
						p.name = name;
						p.filename = filename;
						p.type = group(TYPE, headers);
						p.data = data;
						files.put(name, p);
					}
				}
			}
			pos = next;
		}
	}

	private static String group(Pattern p, String s) {
		Matcher m = p.matcher(s);
		if (!m.find()) {
			return null;
		}
		return m.group(1) != null ? m.group(1) : m.group(m.groupCount() > 1 ? 2 : 1);
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

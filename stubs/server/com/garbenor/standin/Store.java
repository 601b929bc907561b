/*
 * Stand-in for the app's backend and chat server (test code): the in-memory state, built at startup from seed.json
 * beside this file. Every top-level array of the seed becomes a table of JSON rows that the endpoints read and change;
 * beside them: the uploaded and seeded files, the SMS outbox, and the friends, friend policy and blacklist that both
 * the HTTP endpoints and the chat relay use. Callers hold the Store's lock (Server runs every request under it).
 */
package com.garbenor.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Store {

	/** Files are served under this URL (any host and first segment would do: the proxy brings them all here). */
	public static final String FILE_BASE = "http://www.app-server.example/service/file/";
	static final String SEED = "stubs/server/com/garbenor/standin/seed.json";

	private final Map<String, List<JsonObject>> tables = new LinkedHashMap<String, List<JsonObject>>();
	private final Map<String, JsonElement> values = new HashMap<String, JsonElement>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String[]> sms = new HashMap<String, String[]>();
	private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	private final Map<String, String> verify = new HashMap<String, String>();
	private final Map<String, Set<String>> black = new HashMap<String, Set<String>>();
	private final SecureRandom random = new SecureRandom();
	private int seq = 100000;

	public Store() throws IOException {
		JsonObject seed = JsonParser.parseString(new String(readSeed(), Multipart.UTF8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if ("friends".equals(e.getKey())) {
				for (JsonElement pair : e.getValue().getAsJsonArray()) {
					addFriend(pair.getAsJsonArray().get(0).getAsString(), pair.getAsJsonArray().get(1).getAsString());
				}
			} else if (e.getValue().isJsonArray()) {
				List<JsonObject> rows = table(e.getKey());
				for (JsonElement row : e.getValue().getAsJsonArray()) {
					rows.add(row.getAsJsonObject());
				}
			} else {
				values.put(e.getKey(), e.getValue());
			}
		}
		for (JsonObject m : table("media")) {
			files.put(m.get("name").getAsString(), Media.make(m));
		}
		for (JsonObject u : table("users")) {
			if (u.has("verify")) {
				verify.put(str(u, "user_id"), u.remove("verify").getAsString());
			}
		}
	}

	private static byte[] readSeed() throws IOException {
		InputStream in = Store.class.getResourceAsStream("seed.json");
		if (in == null) {
			in = new FileInputStream(new File(System.getProperty("user.dir"), SEED));
		}
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	// ---- tables

	/** The rows of a seed table (created empty when the seed has none); endpoints add and remove rows here. */
	public List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row of a table whose key has this value, or null. */
	public JsonObject row(String table, String key, String value) {
		for (JsonObject r : table(table)) {
			if (value != null && value.equals(str(r, key))) {
				return r;
			}
		}
		return null;
	}

	public List<JsonObject> rows(String table, String key, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : table(table)) {
			if (value != null && value.equals(str(r, key))) {
				out.add(r);
			}
		}
		return out;
	}

	/** A top-level seed value that is no table (agreement, help, version...). */
	public JsonElement value(String name) {
		return values.get(name);
	}

	/** A fresh id, unique across all tables. */
	public String newId() {
		return String.valueOf(++seq);
	}

	/** A row's value as text: "" when absent or JSON null. */
	public static String str(JsonObject row, String key) {
		JsonElement e = row == null ? null : row.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	// ---- users and classes

	public JsonObject user(String id) {
		return row("users", "user_id", id);
	}

	/** The name shown for a user: nickname, else name, else the id. */
	public String name(String id) {
		JsonObject u = user(id);
		String n = str(u, "nickname");
		if (n.isEmpty()) {
			n = str(u, "name");
		}
		return n.isEmpty() ? id : n;
	}

	/** An organisation is a class; its members are the users whose class (grade_id) it is. */
	public List<String> classMembers(String classId) {
		List<String> out = new ArrayList<String>();
		for (JsonObject u : rows("users", "grade_id", classId)) {
			out.add(str(u, "user_id"));
		}
		return out;
	}

	// ---- files

	public String saveFile(String ext, byte[] data) {
		String name = "u" + newId() + ext;
		files.put(name, data);
		return FILE_BASE + name;
	}

	public byte[] file(String name) {
		return files.get(name);
	}

	public static String contentType(String name) {
		String t = URLConnection.guessContentTypeFromName(name);
		return t != null ? t : "application/octet-stream";
	}

	// ---- SMS outbox

	/** Sends a new random six-digit code to a phone (it replaces the earlier one) and returns it. */
	public String sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone, new String[] { code, "【方里】您的验证码是" + code + "，10分钟内有效。" });
		return code;
	}

	/** Whether the code is the one last sent to the phone; a matching code is used up. */
	public boolean checkSms(String phone, String code) {
		String[] s = sms.get(phone);
		if (s != null && s[0].equals(code)) {
			sms.remove(phone);
			return true;
		}
		return false;
	}

	/** {code, text} of the last message to a phone still unused, or null. */
	public String[] lastSms(String phone) {
		return sms.get(phone);
	}

	// ---- friends, friend policy, blacklist

	public List<String> friends(String id) {
		Set<String> s = friends.get(id);
		return s == null ? new ArrayList<String>() : new ArrayList<String>(s);
	}

	public boolean isFriend(String a, String b) {
		return friends(a).contains(b);
	}

	public void addFriend(String a, String b) {
		set(friends, a).add(b);
		set(friends, b).add(a);
	}

	public void removeFriend(String a, String b) {
		set(friends, a).remove(b);
		set(friends, b).remove(a);
	}

	/** Who may add this user: "NONE" (anyone at once), "AUTH" (after a verification text) or "FORBID". */
	public String verifyType(String id) {
		String t = verify.get(id);
		return t == null ? "NONE" : t;
	}

	public void setVerifyType(String id, String type) {
		verify.put(id, type);
	}

	public List<String> blacklist(String id) {
		return new ArrayList<String>(set(black, id));
	}

	/** Whether owner has blocked other. */
	public boolean blocked(String owner, String other) {
		return set(black, owner).contains(other);
	}

	public void block(String owner, String other, boolean on) {
		if (on) {
			set(black, owner).add(other);
		} else {
			set(black, owner).remove(other);
		}
	}

	private static Set<String> set(Map<String, Set<String>> map, String key) {
		Set<String> s = map.get(key);
		if (s == null) {
			s = new LinkedHashSet<String>();
			map.put(key, s);
		}
		return s;
	}
}

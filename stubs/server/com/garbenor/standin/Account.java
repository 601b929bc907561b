/*
 * Stand-in for the app's backend (test code): the account area. Start-up picture and version check, agreement and
 * help, SMS codes, registration, login, password set/reset/change, profile (read, complete, edit), phone binding,
 * regions, schools, grades and classes, badges, feedback, error logs, notices and collections.
 * Users are the "users" rows of the Store (the chat relay logs in against the same "pass").
 */
package com.garbenor.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Account {

	/** The profile keys of /user/editdata; a user row keeps them beside phone and pass. */
	static final String[] PROFILE = { "avatar", "avatar_thumb", "gender", "intro", "cover", "nickname", "province_id",
			"city_id", "area_id", "birthday", "email", "tags", "name", "school_id", "school_grade_id", "grade_id",
			"course_id" };
	/** name key, id key, table: the names a user reply carries beside the ids. */
	static final String[][] NAMES = { { "province_name", "province_id", "provinces" },
			{ "city_name", "city_id", "cities" }, { "area_name", "area_id", "areas" },
			{ "school_name", "school_id", "schools" }, { "school_grade_name", "school_grade_id", "grades" },
			{ "grade_name", "grade_id", "classes" }, { "course_name", "course_id", "subjects" } };

	/** A user as the app's User model reads it (no phone, no password); null for an unknown id. */
	public static JsonObject user(Store s, String id) {
		JsonObject u = s.user(id);
		if (u == null) {
			return null;
		}
		JsonObject o = new JsonObject();
		o.addProperty("user_id", id);
		o.addProperty("role", Store.str(u, "role"));
		o.addProperty("bindphone", Store.str(u, "bindphone"));
		for (String k : PROFILE) {
			o.addProperty(k, Store.str(u, k));
		}
		for (String[] n : NAMES) {
			o.addProperty(n[0], Store.str(s.row(n[2], "id", Store.str(u, n[1])), "name"));
		}
		return o;
	}

	/**
	 * Adds n unseen items of a kind ("group" circle notices, "group_flag" friends' new moods, "seatwork",
	 * "listenwork", "score") to a user's badges of /user/getnewnum; n <= 0 clears that kind. Areas call it where they
	 * create or show such items.
	 */
	public static void news(Store s, String user, String kind, int n) {
		JsonObject row = news(s, user, kind);
		if (n <= 0) {
			s.table("news").remove(row);
		} else if (row != null) {
			row.addProperty("num", row.get("num").getAsInt() + n);
		} else {
			row = new JsonObject();
			row.addProperty("user_id", user);
			row.addProperty("kind", kind);
			row.addProperty("num", n);
			s.table("news").add(row);
		}
	}

	private static JsonObject news(Store s, String user, String kind) {
		for (JsonObject r : s.rows("news", "user_id", user)) {
			if (kind.equals(Store.str(r, "kind"))) {
				return r;
			}
		}
		return null;
	}

	private static int newsNum(Store s, String user, String kind) {
		JsonObject r = news(s, user, kind);
		return r == null ? 0 : r.get("num").getAsInt();
	}

	/** Whether dotted version a is newer than b ("1.1" > "1.0"). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The package offered by the version check: a small zip holding the release notes. */
	static byte[] apk(JsonObject v) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			ZipOutputStream z = new ZipOutputStream(b);
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write((Store.str(v, "version") + "\n" + Store.str(v, "content")).getBytes(Multipart.UTF8));
			z.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return b.toByteArray();
	}

	/** The items of a region table under one parent, as the {"<id>":"<name>",...} object the app reads. */
	static JsonObject idNames(Store s, String table, String key, String parent) {
		JsonObject o = new JsonObject();
		for (JsonObject r : key == null ? s.table(table) : s.rows(table, key, parent)) {
			o.addProperty(Store.str(r, "id"), Store.str(r, "name"));
		}
		return o;
	}

	static JsonObject item(String id, String name, String logo) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("name", name);
		o.addProperty("logo", logo);
		return o;
	}

	/** A notice as the app's Notify reads it, with the caller's collection of it. */
	static JsonObject notice(Store s, JsonObject n, String me) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "name", "pic", "content" }) {
			o.addProperty(k, Store.str(n, k));
		}
		o.addProperty("time", n.get("time").getAsLong());
		JsonObject c = collected(s, me, Store.str(n, "id"));
		o.addProperty("iscollect", c != null);
		o.addProperty("collect_id", Store.str(c, "collect_id"));
		return o;
	}

	static JsonObject collected(Store s, String me, String noticeId) {
		for (JsonObject c : s.rows("collections", "owner", me)) {
			if ("5".equals(Store.str(c, "type")) && noticeId.equals(Store.str(c, "data"))) {
				return c;
			}
		}
		return null;
	}

	public static void install(final Server sv) {
		final Store s = sv.store;
		JsonObject version = s.value("version").getAsJsonObject();
		if (Store.str(version, "url").isEmpty()) {
			version.addProperty("url", s.saveFile(".apk", apk(version)));
		}
		sv.route("/startup", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) {
				out.add("picurl", s.value("startup_pic"));
			}
		});
		sv.route("/start/checkversion", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) {
				JsonObject v = s.value("version").getAsJsonObject();
				for (String k : new String[] { "version", "url", "time", "content", "is_important" }) {
					out.add(k, v.get(k));
				}
				out.addProperty("bUpdate", newer(Store.str(v, "version"), r.str("ver", "0")));
			}
		});
		sv.route("/start/agreement", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) {
				out.add("content", s.value("agreement"));
			}
		});
		sv.route("/user/helpinfo", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) {
				out.add("content", s.value("help"));
			}
		});
		// SMS code: type 1 register (phone not yet registered), 2 reset (registered), 3 bind (sms "3" when bound).
		sv.route("/start/getcode", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String phone = r.str("phone", ""), type = r.str("type", "");
				if (!phone.matches("1\\d{10}")) {
					throw new Server.Fail("手机号格式不正确", 2);
				}
				boolean known = s.row("users", "phone", phone) != null;
				if ("1".equals(type) && known) {
					throw new Server.Fail("该手机号已注册", 3);
				} else if ("2".equals(type) && !known) {
					throw new Server.Fail("该手机号未注册", 4);
				} else if ("3".equals(type) && s.row("users", "bindphone", phone) != null) {
					out.addProperty("sms", "3");
					return;
				}
				s.sendSms(phone);
				out.addProperty("sms", "1");
			}
		});
		// type 1 registers the phone with the password, type 2 sets a new password; both need the SMS code.
		sv.route("/start/setpass", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String phone = r.str("phone", ""), pass = r.str("pass");
				JsonObject u = s.row("users", "phone", phone);
				boolean reg = "1".equals(r.str("type"));
				if (reg && u != null) {
					throw new Server.Fail("该手机号已注册", 3);
				} else if (!reg && u == null) {
					throw new Server.Fail("该手机号未注册", 4);
				} else if (pass == null) {
					throw new Server.Fail("请输入密码", 5);
				} else if (!s.checkSms(phone, r.str("code", ""))) {
					throw new Server.Fail("验证码错误", 6);
				}
				if (reg) {
					u = new JsonObject();
					u.addProperty("user_id", s.newId());
					u.addProperty("phone", phone);
					u.addProperty("role", "");
					u.addProperty("bindphone", "");
					for (String k : PROFILE) {
						u.addProperty(k, "");
					}
					s.table("users").add(u);
				}
				u.addProperty("pass", pass);
				out.addProperty("userid", Store.str(u, "user_id"));
			}
		});
		sv.route("/start/userlogin", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject u = s.row("users", "phone", r.str("phone", ""));
				if (u == null) {
					throw new Server.Fail("该手机号未注册", 4);
				} else if (!Store.str(u, "pass").equals(r.str("pass"))) {
					throw new Server.Fail("密码错误", 7);
				}
				for (Map.Entry<String, JsonElement> e : user(s, Store.str(u, "user_id")).entrySet()) {
					out.add(e.getKey(), e.getValue());
				}
				if (u.has("children")) {
					JsonArray children = new JsonArray();
					for (JsonElement c : u.getAsJsonArray("children")) {
						children.add(user(s, c.getAsString()));
					}
					out.add("child_list", children);
				}
			}
		});
		// Complete: a nickname and a role.
		sv.route("/user/checkprofile", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject u = s.user(r.me());
				out.addProperty("profile", !Store.str(u, "nickname").isEmpty() && !Store.str(u, "role").isEmpty());
			}
		});
		sv.route("/start/setnickname", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject u = s.user(r.me());
				String nickname = r.str("nickname", "").trim(), role = r.str("role", "");
				if (nickname.isEmpty()) {
					throw new Server.Fail("请输入昵称", 8);
				} else if (!role.matches("[123]")) {
					throw new Server.Fail("请选择角色", 9);
				}
				u.addProperty("nickname", nickname);
				u.addProperty("role", role);
				for (Map.Entry<String, JsonElement> e : user(s, r.me()).entrySet()) {
					out.add(e.getKey(), e.getValue());
				}
			}
		});
		sv.route("/user/data", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject u = user(s, r.str("user_id", ""));
				if (u == null) {
					throw new Server.Fail("用户不存在", 404);
				}
				for (Map.Entry<String, JsonElement> e : u.entrySet()) {
					out.add(e.getKey(), e.getValue());
				}
			}
		});
		// A key that is sent replaces the saved value (also with ""); a key left out keeps it, and so does course_id 0
		// (the profile screen sends it on every save).
		sv.route("/user/editdata", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject u = s.user(r.me());
				for (String k : PROFILE) {
					if (r.params.containsKey(k) && !("course_id".equals(k) && "0".equals(r.str(k)))) {
						u.addProperty(k, r.str(k, ""));
					}
				}
			}
		});
		// status 1 bound, 2 the phone is bound already, 3 not a phone number, 4 wrong code.
		sv.route("/user/bindphone", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject u = s.user(r.me());
				String phone = r.str("phone", "");
				String status = !phone.matches("1\\d{10}") ? "3" : s.row("users", "bindphone", phone) != null ? "2"
						: !s.checkSms(phone, r.str("code", "")) ? "4" : "1";
				if ("1".equals(status)) {
					u.addProperty("bindphone", phone);
				}
				out.addProperty("status", status);
			}
		});
		// status 1 changed, 2 wrong old password, 3 no such account or no new password.
		sv.route("/start/editpass", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) {
				JsonObject u = s.row("users", "phone", r.str("phone", ""));
				String pass = r.str("newpass");
				String status = u == null || pass == null ? "3"
						: !Store.str(u, "pass").equals(r.str("oldpass")) ? "2" : "1";
				if ("1".equals(status)) {
					u.addProperty("pass", pass);
				}
				out.addProperty("status", status);
			}
		});
		sv.route("/public/provincelist", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) {
				out.add("province_items", idNames(s, "provinces", null, null));
			}
		});
		sv.route("/public/citylist", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) {
				out.add("city_items", idNames(s, "cities", "province_id", r.str("provinceid", "")));
			}
		});
		sv.route("/public/arealist", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) {
				out.add("area_items", idNames(s, "areas", "city_id", r.str("cityid", "")));
			}
		});
		// Schools filtered by each region id sent and by a key in the name, paged.
		sv.route("/start/getschool", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject x : s.table("schools")) {
					boolean ok = Store.str(x, "name").contains(r.str("key", ""));
					for (String k : new String[] { "province_id", "city_id", "area_id" }) {
						ok &= r.str(k) == null || r.str(k).equals(Store.str(x, k));
					}
					if (ok) {
						rows.add(x);
					}
				}
				JsonArray items = new JsonArray();
				for (JsonObject x : Server.page(r, rows, out, 20)) {
					items.add(item(Store.str(x, "id"), Store.str(x, "name"), Store.str(x, "logo")));
				}
				out.addProperty("size", items.size());
				out.add("school_items", items);
			}
		});
		// The grades in which the school has classes, in the order of the grades table.
		sv.route("/start/getgrade", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) {
				JsonArray items = new JsonArray();
				for (JsonObject g : s.table("grades")) {
					for (JsonObject c : s.rows("classes", "school_id", r.str("school_id", ""))) {
						if (Store.str(g, "id").equals(Store.str(c, "grade_id"))) {
							items.add(item(Store.str(g, "id"), Store.str(g, "name"), ""));
							break;
						}
					}
				}
				out.add("grade_items", items);
			}
		});
		sv.route("/start/getclass", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) {
				JsonArray items = new JsonArray();
				for (JsonObject c : s.rows("classes", "school_id", r.str("school_id", ""))) {
					if (Store.str(c, "grade_id").equals(r.str("school_gradeid"))) {
						items.add(item(Store.str(c, "id"), Store.str(c, "name"), Store.str(c, "pic")));
					}
				}
				out.add("class_items", items);
			}
		});
		sv.route("/user/getnewnum", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me();
				out.addProperty("group_new", newsNum(s, me, "group_flag") > 0);
				out.addProperty("group_new_num", newsNum(s, me, "group"));
				out.addProperty("seatwork_new_num", newsNum(s, me, "seatwork"));
				out.addProperty("listenwork_new", newsNum(s, me, "listenwork") > 0);
				out.addProperty("score_new", newsNum(s, me, "score") > 0);
			}
		});
		sv.route("/user/feedback", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				if (r.str("content") == null) {
					throw new Server.Fail("请输入反馈内容", 10);
				}
				JsonObject f = new JsonObject();
				f.addProperty("user_id", r.me());
				f.addProperty("content", r.str("content"));
				f.addProperty("contact", r.str("contact", ""));
				f.addProperty("time", System.currentTimeMillis() / 1000);
				s.table("feedback").add(f);
			}
		});
		sv.route("/log/hang", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) {
				JsonObject f = new JsonObject();
				for (String k : new String[] { "MobileType", "MobileModel", "MobileVersion", "MobileAllRam",
						"MobileCurrentRam", "UserID", "UserAppVersion", "UserName", "errorMsg" }) {
					f.addProperty(k, r.str(k, ""));
				}
				f.addProperty("time", System.currentTimeMillis() / 1000);
				s.table("errorlogs").add(f);
			}
		});
		// Notices of one list (type_id: the id of the notice push), newest first.
		sv.route("/notice/list", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me();
				List<JsonObject> rows = s.rows("notices", "type_id", r.str("type_id", ""));
				Collections.reverse(rows);
				JsonArray items = new JsonArray();
				for (JsonObject n : Server.page(r, rows, out, 10)) {
					items.add(notice(s, n, me));
				}
				out.add("items", items);
			}
		});
		sv.route("/notice/det", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject n = s.row("notices", "id", r.str("notice_id", ""));
				if (n == null) {
					throw new Server.Fail("通知不存在", 404);
				}
				for (Map.Entry<String, JsonElement> e : notice(s, n, r.me()).entrySet()) {
					out.add(e.getKey(), e.getValue());
				}
			}
		});
		// type 1 text, 2 picture, 3 voice, 4 video (uid = author), 5 notice (data = notice id, once per user).
		sv.route("/user/addcollect", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me(), type = r.str("type", ""), data = r.str("data");
				if (!type.matches("[1-5]") || data == null) {
					throw new Server.Fail("收藏内容不完整", 11);
				}
				JsonObject c = "5".equals(type) ? collected(s, me, data) : null;
				if ("5".equals(type) && s.row("notices", "id", data) == null) {
					throw new Server.Fail("通知不存在", 404);
				} else if (c == null) {
					c = new JsonObject();
					c.addProperty("collect_id", s.newId());
					c.addProperty("owner", me);
					for (String k : new String[] { "type", "data", "uid", "thumb_pic", "radiotime", "videopic" }) {
						c.addProperty(k, r.str(k, ""));
					}
					c.addProperty("time", System.currentTimeMillis() / 1000);
					s.table("collections").add(c);
				}
				out.addProperty("collect_id", Store.str(c, "collect_id"));
			}
		});
		sv.route("/user/deletecollect", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject c = s.row("collections", "collect_id", r.str("collect_id", ""));
				if (c == null || !r.me().equals(Store.str(c, "owner"))) {
					throw new Server.Fail("收藏不存在", 404);
				}
				s.table("collections").remove(c);
			}
		});
		// The caller's collections, newest first, of one type (none: all) whose text or author holds k.
		sv.route("/user/collect", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject c : s.rows("collections", "owner", r.me())) {
					JsonObject o = new JsonObject();
					String type = Store.str(c, "type");
					o.addProperty("collect_id", Store.str(c, "collect_id"));
					o.addProperty("type", type);
					o.addProperty("time", Store.str(c, "time"));
					if ("5".equals(type)) {
						JsonObject n = s.row("notices", "id", Store.str(c, "data"));
						o.addProperty("notice_id", Store.str(c, "data"));
						o.addProperty("data", Store.str(n, "name"));
						o.addProperty("thumb_pic", Store.str(n, "pic"));
					} else {
						JsonObject a = s.user(Store.str(c, "uid"));
						for (String k : new String[] { "data", "thumb_pic", "radiotime", "videopic" }) {
							o.addProperty(k, Store.str(c, k));
						}
						o.addProperty("user_id", Store.str(c, "uid"));
						for (String k : new String[] { "role", "avatar_thumb", "name", "nickname" }) {
							o.addProperty(k, Store.str(a, k));
						}
					}
					String k = r.str("k", "");
					if ((r.str("type") == null || r.str("type").equals(type) || "0".equals(r.str("type")))
							&& (Store.str(o, "data").contains(k) || Store.str(o, "nickname").contains(k))) {
						rows.add(0, o);
					}
				}
				JsonArray list = new JsonArray();
				for (JsonObject o : Server.page(r, rows, out, 20)) {
					list.add(o);
				}
				out.add("list", list);
			}
		});
	}
}

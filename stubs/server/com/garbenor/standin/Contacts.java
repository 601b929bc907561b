/*
 * Stand-in for the app's backend (test code): contacts, users and notice lists. The contact book holds the caller's
 * friends (the Store's friends, which the chat relay's roster also reads) and organisations (the class whose members
 * the relay fans organisation messages out to); user lists, organisation members and info, user search and children.
 * Notices themselves are served by Account (/notice/list, /notice/det); a notice list is a "notice_lists" row
 * {id, class_id, name, pic} whose id is the notices' type_id, and publish(...) adds a notice and pushes it.
 */
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Contacts {

	/** A user as the app's contact models read it; orgRole gives role "1" to a teacher, "0" to others. */
	static JsonObject member(Store s, String id, boolean orgRole) {
		JsonObject u = s.user(id), o = new JsonObject();
		o.addProperty("user_id", id);
		for (String k : new String[] { "name", "nickname", "avatar_thumb", "intro" }) {
			o.addProperty(k, Store.str(u, k));
		}
		o.addProperty("role", !orgRole ? Store.str(u, "role") : "3".equals(Store.str(u, "role")) ? "1" : "0");
		return o;
	}

	static JsonObject organize(JsonObject c) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "name", "pic" }) {
			o.addProperty(k, Store.str(c, k));
		}
		return o;
	}

	/** The ids of a parameter sent as a JSON array ["a","b"] (or as "a,b"). */
	static List<String> ids(String text) {
		List<String> out = new ArrayList<String>();
		try {
			for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
				out.add(e.getAsString());
			}
		} catch (RuntimeException e) {
			for (String x : (text == null ? "" : text).split(",")) {
				if (!x.trim().isEmpty()) {
					out.add(x.trim());
				}
			}
		}
		return out;
	}

	/**
	 * Publishes a notice to a notice list: stores it (newest last, as /notice/list expects) and pushes "notice" to
	 * every member of the list's class (id = the list id, as the notice chat's id; content = the notice's title, time in
	 * milliseconds as the recent chats keep it). Returns the notice id.
	 */
	public static String publish(Server sv, String listId, String name, String content, String pic) {
		Store s = sv.store;
		synchronized (s) {
			JsonObject list = s.row("notice_lists", "id", listId);
			if (list == null) {
				throw new IllegalArgumentException("no notice list " + listId);
			}
			JsonObject n = new JsonObject();
			n.addProperty("id", s.newId());
			n.addProperty("type_id", listId);
			n.addProperty("name", name);
			n.addProperty("time", System.currentTimeMillis() / 1000);
			n.addProperty("pic", pic == null ? "" : pic);
			n.addProperty("content", content);
			s.table("notices").add(n);
			for (String u : s.classMembers(Store.str(list, "class_id"))) {
				sv.relay.push(u, "notice", "id", listId, "name", Store.str(list, "name"), "pic", Store.str(list, "pic"),
						"notice_id", Store.str(n, "id"), "content", name, "time", String.valueOf(System.currentTimeMillis()));
			}
			return Store.str(n, "id");
		}
	}

	static void install(Server sv) {
		final Store s = sv.store;
		// Friends of the caller and the caller's class; groups and the service account the app adds itself.
		sv.route("/user/tellbook", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me();
				JsonArray friends = new JsonArray(), orgs = new JsonArray();
				for (String f : s.friends(me)) {
					if (s.user(f) != null) {
						friends.add(member(s, f, false));
					}
				}
				JsonObject c = s.row("classes", "id", Store.str(s.user(me), "grade_id"));
				if (c != null) {
					orgs.add(organize(c));
				}
				out.add("friendlist", friends);
				out.add("organizelist", orgs);
			}
		});
		// The users of a list of ids, in that order (group members, the blacklist); unknown ids are left out.
		sv.route("/user/getuserinfolist", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				r.me();
				JsonArray list = new JsonArray();
				for (String id : ids(r.str("uid"))) {
					if (s.user(id) != null) {
						list.add(member(s, id, false));
					}
				}
				out.add("list", list);
			}
		});
		sv.route("/user/organizelist", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				r.me();
				String id = r.str("organize_id", "");
				if (s.row("classes", "id", id) == null) {
					throw new Server.Fail("没有这个组织", 404);
				}
				JsonArray list = new JsonArray();
				for (String u : s.classMembers(id)) {
					list.add(member(s, u, true));
				}
				out.add("list", list);
			}
		});
		sv.route("/user/organizeinfolist", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				r.me();
				JsonArray list = new JsonArray();
				for (String id : ids(r.str("organize_id"))) {
					JsonObject c = s.row("classes", "id", id);
					if (c != null) {
						list.add(organize(c));
					}
				}
				if (list.size() == 0) {
					throw new Server.Fail("没有这个组织", 404);
				}
				out.add("list", list);
			}
		});
		// Users whose id or phone is k, or whose name or nickname holds k; paged.
		sv.route("/user/search", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				r.me();
				String k = r.str("k", "").trim();
				List<String> rows = new ArrayList<String>();
				for (JsonObject u : s.table("users")) {
					if (!k.isEmpty() && (k.equals(Store.str(u, "user_id")) || k.equals(Store.str(u, "phone"))
							|| Store.str(u, "name").contains(k) || Store.str(u, "nickname").contains(k))) {
						rows.add(Store.str(u, "user_id"));
					}
				}
				JsonArray list = new JsonArray();
				for (String id : Server.page(r, rows, out, 20)) {
					list.add(Account.user(s, id));
				}
				out.add("list", list);
			}
		});
		sv.route("/user/getchild", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject u = s.user(r.me());
				JsonArray children = new JsonArray();
				if (u.has("children")) {
					for (JsonElement c : u.getAsJsonArray("children")) {
						children.add(Account.user(s, c.getAsString()));
					}
				}
				out.add("child_list", children);
			}
		});
	}
}

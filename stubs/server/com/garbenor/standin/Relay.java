/*
 * Stand-in for the app's chat server (test code): the chat relay of the protocol in /tmp/fl/RELAY.md, served by
 * Server under /im/<op>. Login against the backend's users, a queue per user that long polls drain (kept while the
 * user is offline), one-to-one, group and organisation (class) delivery, friends with the friend policy (405/407),
 * a blacklist that drops messages and requests and ends a friendship, groups with an admin, and typed pushes
 * queued by push(...).
 * It runs under the Store's lock like every request; a poll waits on that lock's monitor.
 */
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Relay {

	/** A chat group: its members in joining order, admin = its creator. */
	public static class Group {
		public final String id;
		public String name;
		public String admin;
		public final Set<String> members = new LinkedHashSet<String>();

		Group(String id) {
			this.id = id;
		}
	}

	private static final String[] OPS = { "login", "logout", "poll", "send", "roster", "friend_apply", "friend_verify",
			"friend_confirm", "friend_delete", "verify_get", "verify_set", "black_list", "black_check", "black_add",
			"black_remove", "group_list", "group_get", "group_create", "group_add", "group_remove", "group_rename",
			"group_quit", "group_dissolve" };

	private final Store store;
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, LinkedList<JsonObject>> queues = new HashMap<String, LinkedList<JsonObject>>();
	private final Map<String, Set<String>> applied = new HashMap<String, Set<String>>();
	public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private boolean closed;

	Relay(Store store) {
		this.store = store;
	}

	void install(Server server) {
		for (final String op : OPS) {
			server.route("/im/" + op, new Server.Handler() {
				public void handle(Server.Req r, JsonObject out) throws Exception {
					run(op, r, out);
				}
			});
		}
	}

	/** Queues a push to a user: {"kind":"push","push":kind, key:value...}; kind e.g. "circle_new", "notice". */
	public void push(String userId, String kind, String... keyValues) {
		synchronized (store) {
			JsonObject item = item("push");
			item.addProperty("push", kind);
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				item.addProperty(keyValues[i], keyValues[i + 1]);
			}
			queue(userId, item);
		}
	}

	/** Whether a user holds a chat login. */
	public boolean online(String userId) {
		synchronized (store) {
			return tokens.containsValue(userId);
		}
	}

	/** The items queued for a user and not yet polled. */
	public List<JsonObject> pending(String userId) {
		synchronized (store) {
			return new ArrayList<JsonObject>(queue(userId));
		}
	}

	void close() {
		synchronized (store) {
			closed = true;
			store.notifyAll();
		}
	}

	private LinkedList<JsonObject> queue(String user) {
		LinkedList<JsonObject> q = queues.get(user);
		if (q == null) {
			q = new LinkedList<JsonObject>();
			queues.put(user, q);
		}
		return q;
	}

	private void queue(String user, JsonObject item) {
		queue(user).add(item);
		store.notifyAll();
	}

	/** Queues an item from one user to another unless the receiver has blocked the sender. */
	private void deliver(String from, String to, JsonObject item) {
		if (!store.blocked(to, from)) {
			queue(to, item);
		}
	}

	private static JsonObject item(String kind) {
		JsonObject o = new JsonObject();
		o.addProperty("kind", kind);
		return o;
	}

	private void run(String op, Server.Req r, JsonObject out) throws Exception {
		if ("login".equals(op)) {
			String id = r.str("user", "");
			if (store.user(id) == null || !Store.str(store.user(id), "pass").equals(r.str("pwd"))) {
				throw new Server.Fail("用户名或密码错误", 401);
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, id);
			out.addProperty("token", token);
			out.addProperty("name", store.name(id));
			return;
		}
		String me = tokens.get(r.str("token", ""));
		if (me == null) {
			throw new Server.Fail("未登录", 401);
		}
		String id = r.str("id");
		if ("logout".equals(op)) {
			tokens.remove(r.str("token"));
		} else if ("poll".equals(op)) {
			long end = System.currentTimeMillis() + Math.max(0, Math.min(25000, r.num("wait", 0)));
			LinkedList<JsonObject> q = queue(me);
			for (long left; q.isEmpty() && !closed && (left = end - System.currentTimeMillis()) > 0;) {
				store.wait(left);
			}
			JsonArray items = new JsonArray();
			while (!q.isEmpty()) {
				items.add(q.removeFirst());
			}
			out.add("items", items);
		} else if ("send".equals(op)) {
			send(me, r, out);
		} else if ("roster".equals(op)) {
			out.add("items", users(store.friends(me)));
		} else if ("friend_apply".equals(op)) {
			user(id);
			if (!store.isFriend(me, id)) {
				if ("FORBID".equals(store.verifyType(id)) || store.blocked(id, me)) {
					throw new Server.Fail("对方不允许加好友", 405);
				} else if ("AUTH".equals(store.verifyType(id))) {
					throw new Server.Fail("需要对方验证", 407);
				}
				store.addFriend(me, id);
				queue(id, item("roster"));
			}
		} else if ("friend_verify".equals(op)) {
			user(id);
			set(applied, id).add(me);
			JsonObject item = item("friendverify");
			item.addProperty("from", me);
			item.addProperty("fromName", store.name(me));
			item.addProperty("text", r.str("text", ""));
			item.addProperty("time", System.currentTimeMillis());
			deliver(me, id, item);
		} else if ("friend_confirm".equals(op)) {
			if (!set(applied, me).remove(id)) {
				throw new Server.Fail("没有这条好友申请", 404);
			}
			store.addFriend(me, id);
			queue(me, item("roster"));
			queue(id, item("roster"));
		} else if ("friend_delete".equals(op)) {
			user(id);
			store.removeFriend(me, id);
			queue(id, item("roster"));
		} else if ("verify_get".equals(op)) {
			out.addProperty("type", store.verifyType(me));
		} else if ("verify_set".equals(op)) {
			String type = r.str("type", "");
			if (!type.matches("NONE|AUTH|FORBID")) {
				throw new Server.Fail("验证方式不对");
			}
			store.setVerifyType(me, type);
		} else if ("black_list".equals(op)) {
			JsonArray items = new JsonArray();
			for (String b : store.blacklist(me)) {
				items.add(b);
			}
			out.add("items", items);
		} else if ("black_check".equals(op)) {
			out.addProperty("black", String.valueOf(store.blocked(me, id)));
		} else if ("black_add".equals(op) || "black_remove".equals(op)) {
			for (String b : ids(r.str("ids"))) {
				store.block(me, b, "black_add".equals(op));
				if ("black_add".equals(op) && store.isFriend(me, b)) {
					store.removeFriend(me, b);
					queue(me, item("roster"));
					queue(b, item("roster"));
				}
			}
		} else {
			group(op, me, r, out);
		}
	}

	private void send(String me, Server.Req r, JsonObject out) throws Exception {
		String to = r.str("to", "");
		String type = r.str("type", "1");
		List<String> receivers = new ArrayList<String>();
		if ("1".equals(type)) {
			user(to);
			receivers.add(to);
		} else if ("2".equals(type)) {
			receivers.addAll(member(to, me).members);
		} else if ("3".equals(type)) {
			if (store.row("classes", "id", to) == null) {
				throw new Server.Fail("没有这个组织", 404);
			}
			receivers.addAll(store.classMembers(to));
		} else {
			throw new Server.Fail("消息类型不对");
		}
		long time = System.currentTimeMillis();
		for (String u : receivers) {
			if (!u.equals(me)) {
				JsonObject item = item("msg");
				item.addProperty("from", me);
				item.addProperty("fromName", store.name(me));
				item.addProperty("to", to);
				item.addProperty("type", Integer.parseInt(type));
				item.addProperty("body", r.str("body", ""));
				item.addProperty("time", time);
				deliver(me, u, item);
			}
		}
		out.addProperty("time", time);
	}

	private void group(String op, String me, Server.Req r, JsonObject out) throws Exception {
		if ("group_list".equals(op)) {
			JsonArray items = new JsonArray();
			for (Group g : groups.values()) {
				if (g.members.contains(me)) {
					JsonObject o = new JsonObject();
					o.addProperty("id", g.id);
					o.addProperty("name", g.name);
					items.add(o);
				}
			}
			out.add("items", items);
			return;
		}
		if ("group_create".equals(op)) {
			Group g = new Group("g" + store.newId());
			g.name = r.str("name", "");
			g.admin = me;
			g.members.add(me);
			g.members.addAll(known(ids(r.str("members"))));
			groups.put(g.id, g);
			out.addProperty("id", g.id);
			tell(g, "create", g.members);
			return;
		}
		Group g = member(r.str("id", ""), me);
		if ("group_get".equals(op)) {
			out.addProperty("id", g.id);
			out.addProperty("name", g.name);
			JsonArray members = new JsonArray();
			for (String u : g.members) {
				JsonObject o = new JsonObject();
				o.addProperty("id", u);
				o.addProperty("name", store.name(u));
				o.addProperty("role", u.equals(g.admin) ? "1" : "0");
				members.add(o);
			}
			out.add("members", members);
		} else if ("group_add".equals(op)) {
			g.members.addAll(known(ids(r.str("members"))));
			tell(g, "add", g.members);
		} else if ("group_rename".equals(op)) {
			g.name = r.str("name", "");
			tell(g, "rename", g.members);
		} else if ("group_quit".equals(op)) {
			Set<String> told = new LinkedHashSet<String>(g.members);
			g.members.remove(me);
			if (g.members.isEmpty()) {
				groups.remove(g.id);
			} else if (me.equals(g.admin)) {
				g.admin = g.members.iterator().next();
			}
			tell(g, "quit", told);
		} else {
			if (!me.equals(g.admin)) {
				throw new Server.Fail("只有群主可以这样做", 403);
			}
			Set<String> told = new LinkedHashSet<String>(g.members);
			if ("group_remove".equals(op)) {
				List<String> gone = ids(r.str("members"));
				gone.remove(me);
				g.members.removeAll(gone);
				tell(g, "remove", told);
			} else if ("group_dissolve".equals(op)) {
				groups.remove(g.id);
				tell(g, "dissolve", told);
			}
		}
	}

	private void tell(Group g, String op, Set<String> users) {
		for (String u : users) {
			JsonObject item = item("group");
			item.addProperty("id", g.id);
			item.addProperty("op", op);
			item.addProperty("name", g.name);
			queue(u, item);
		}
	}

	/** The group, when it exists and the user is in it. */
	private Group member(String groupId, String user) throws Server.Fail {
		Group g = groups.get(groupId);
		if (g == null || !g.members.contains(user)) {
			throw new Server.Fail("没有这个群", 404);
		}
		return g;
	}

	private void user(String id) throws Server.Fail {
		if (store.user(id) == null) {
			throw new Server.Fail("没有这个用户", 404);
		}
	}

	private List<String> known(List<String> ids) {
		List<String> out = new ArrayList<String>();
		for (String id : ids) {
			if (store.user(id) != null) {
				out.add(id);
			}
		}
		return out;
	}

	private JsonArray users(List<String> ids) {
		JsonArray a = new JsonArray();
		for (String id : ids) {
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("name", store.name(id));
			a.add(o);
		}
		return a;
	}

	private static List<String> ids(String text) {
		List<String> out = new ArrayList<String>();
		for (String s : (text == null ? "" : text).split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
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

/*
 * Stand-in for the app's backend (test code): the Find tab and class circle (发现/班级圈) under /moments, /topic,
 * /discovery/bubble and /startup/bubble. A mood is a "moods" row {id, user_id, type "1"-"5", is_public, content,
 * time, pics[{pic,thumb_pic}], topic_id, course_id ("subjects"), praises[{user_id,time}] in praising order}; its
 * comments are "mood_comments" rows {common_id, moment_id, user_id, reply_user_id, info, time, pics}. Praises and
 * comments leave a notice {id, to, from, moment_id, kind, info, time} in "circle_msgs" for the mood's author (and a
 * circle_new push, counted on the circle badge); "circle_seen" keeps each user's read mark of them. A new mood pushes
 * circle_action to the author's friends and sets their "new" flag until they open a board. Topic likes are
 * "topic_likes" rows.
 * Boards: "1" 大本营 = moods posted there plus shared (is_public "1") 好友榜 moods; "2" 好友榜 = the caller's and
 * friends' moods posted there plus their shared 大本营 moods; "3" = one topic; "4" 求助 = same grade;
 * "5" 同年级 = same school and grade. Lists are newest first.
 */
package com.garbenor.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Circle {

	private final Store st;
	private final Relay relay;

	private Circle(Server s) {
		st = s.store;
		relay = s.relay;
	}

	static void install(Server s) {
		final Circle c = new Circle(s);
		final Store st = s.store;
		s.route("/moments/bang", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				c.head(r.me(), r.me(), out);
			}
		});
		s.route("/moments/list", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me(), type = r.str("type", "1"), topic = r.str("topic_id");
				JsonObject b = "3".equals(type) ? st.row("topics", "topic_id", topic) : st.row("boards", "type", type);
				if (b == null) {
					throw new Server.Fail("没有这个版块", 404);
				}
				List<JsonObject> rows = new ArrayList<JsonObject>();
				Set<String> authors = new HashSet<String>();
				for (JsonObject m : c.moods()) {
					if (c.onBoard(me, type, topic, m)) {
						rows.add(m);
						authors.add(s(m, "user_id"));
					}
				}
				if (r.num("offset", 0) == 0) {
					Account.news(st, me, "group_flag", 0);
				}
				c.head(me, me, out);
				out.addProperty("intro_type", s(b, "introduction"));
				out.addProperty("intro_image", s(b, "logo"));
				out.addProperty("total_mood", String.valueOf(rows.size()));
				out.addProperty("total_user", String.valueOf(authors.size()));
				out.add("items", c.moods(me, Server.page(r, rows, out, 20)));
			}
		});
		s.route("/moments/home", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me(), id = r.str("user_id", me);
				if (st.user(id) == null) {
					throw new Server.Fail("用户不存在", 404);
				}
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject m : c.moods()) {
					if (id.equals(s(m, "user_id"))) {
						rows.add(m);
					}
				}
				c.head(me, id, out);
				out.add("items", c.moods(me, Server.page(r, rows, out, 20)));
			}
		});
		s.route("/moments/det", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject m = c.find(r.str("moment_id"));
				c.mood(r.me(), m, out);
				List<JsonObject> rows = st.rows("mood_comments", "moment_id", s(m, "id"));
				Collections.reverse(rows);
				JsonArray list = new JsonArray();
				for (JsonObject cm : Server.page(r, rows, out, 20, "last")) {
					JsonObject o = c.who(new JsonObject(), s(cm, "user_id"));
					o.addProperty("common_id", s(cm, "common_id"));
					o.addProperty("info", s(cm, "info"));
					o.addProperty("time", cm.get("time").getAsLong());
					o.addProperty("reply_user_id", s(cm, "reply_user_id"));
					o.addProperty("reply_user_name", s(cm, "reply_user_id").isEmpty() ? "" : st.name(s(cm, "reply_user_id")));
					o.add("pic_items", cm.get("pics").deepCopy());
					list.add(o);
				}
				out.add("comm_list", list);
			}
		});
		s.route("/moments/post", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me(), topic = r.str("topic_id", "");
				if (!topic.isEmpty() && st.row("topics", "topic_id", topic) == null) {
					throw new Server.Fail("话题不存在", 404);
				}
				JsonObject m = new JsonObject();
				m.addProperty("id", st.newId());
				m.addProperty("user_id", me);
				m.addProperty("type", r.str("type", "1"));
				m.addProperty("is_public", r.str("is_public", "0"));
				m.addProperty("content", r.str("content", ""));
				m.addProperty("time", now());
				m.add("pics", pics(r.str("pic")));
				m.addProperty("topic_id", topic);
				m.addProperty("course_id", r.str("course_id", ""));
				m.add("praises", new JsonArray());
				st.table("moods").add(m);
				for (String f : st.friends(me)) {
					Account.news(st, f, "group_flag", 1);
					c.relay.push(f, "circle_action", "moment_id", s(m, "id"), "user_id", me);
				}
				out.addProperty("moment_id", s(m, "id"));
			}
		});
		s.route("/moments/addpraise", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me();
				JsonObject m = c.find(r.str("moment_id"));
				JsonArray ps = m.getAsJsonArray("praises");
				int at = -1;
				for (int i = 0; i < ps.size(); i++) {
					if (me.equals(s(ps.get(i).getAsJsonObject(), "user_id"))) {
						at = i;
					}
				}
				if (at >= 0) {
					ps.remove(at);
					c.drop(s(m, "id"), me, "praise");
				} else {
					JsonObject p = new JsonObject();
					p.addProperty("user_id", me);
					p.addProperty("time", now());
					ps.add(p);
					c.notice(m, me, "praise", "赞了你的心情");
				}
				out.addProperty("status", at >= 0 ? 2 : 1);
				out.addProperty("praisenum", ps.size());
			}
		});
		s.route("/moments/momentdel", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject m = c.find(r.str("moment_id"));
				if (!r.me().equals(s(m, "user_id"))) {
					throw new Server.Fail("只能删除自己的心情", 403);
				}
				st.table("moods").remove(m);
				st.table("mood_comments").removeAll(st.rows("mood_comments", "moment_id", s(m, "id")));
				c.drop(s(m, "id"), null, null);
			}
		});
		s.route("/moments/addcommon", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me();
				JsonObject m = c.find(r.str("moment_id"));
				String reply = r.str("common_id");
				JsonObject to = reply == null ? null : st.row("mood_comments", "common_id", reply);
				if (reply != null && to == null) {
					throw new Server.Fail("该评论已被删除", 404);
				}
				JsonObject cm = new JsonObject();
				cm.addProperty("common_id", st.newId());
				cm.addProperty("moment_id", s(m, "id"));
				cm.addProperty("user_id", me);
				cm.addProperty("reply_user_id", s(to, "user_id"));
				cm.addProperty("info", r.str("content", ""));
				cm.addProperty("time", now());
				cm.add("pics", pics(r.str("pic")));
				st.table("mood_comments").add(cm);
				c.notice(m, me, "comment", s(cm, "info"));
				out.addProperty("common_id", s(cm, "common_id"));
			}
		});
		s.route("/moments/praiseList", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonElement p : c.find(r.str("moment_id")).getAsJsonArray("praises")) {
					rows.add(0, p.getAsJsonObject());
				}
				JsonArray items = new JsonArray();
				for (JsonObject p : Server.page(r, rows, out, 20)) {
					JsonObject o = c.who(new JsonObject(), s(p, "user_id"));
					o.addProperty("create_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(p.get("time").getAsLong() * 1000)));
					items.add(o);
				}
				out.add("items", items);
			}
		});
		s.route("/moments/msglist", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me();
				JsonObject seen = c.seen(me);
				List<JsonObject> all = st.rows("circle_msgs", "to", me);
				Collections.reverse(all);
				boolean onlyNew = "1".equals(r.str("readnew"));
				if (r.num("offset", 0) == 0) {
					if (onlyNew) {
						seen.add("prev", seen.get("mark"));
					}
					seen.addProperty("mark", all.isEmpty() ? seen.get("mark").getAsLong() : num(all.get(0)));
					Account.news(st, me, "group", 0);
				}
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject n : all) {
					if (!onlyNew || num(n) > seen.get("prev").getAsLong()) {
						rows.add(n);
					}
				}
				JsonArray list = new JsonArray();
				for (JsonObject n : Server.page(r, rows, out, 20)) {
					JsonObject m = st.row("moods", "id", s(n, "moment_id"));
					JsonObject o = c.who(new JsonObject(), s(n, "from"));
					o.addProperty("moment_id", s(m, "id"));
					o.addProperty("mood_type", s(m, "type"));
					o.addProperty("content", s(m, "content"));
					o.addProperty("pic", c.thumb(m));
					o.addProperty("info", s(n, "info"));
					o.addProperty("time", n.get("time").getAsLong());
					list.add(o);
				}
				out.add("list", list);
			}
		});
		s.route("/moments/CourseList", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				r.me();
				JsonArray list = new JsonArray();
				for (JsonObject sub : st.table("subjects")) {
					list.add(c.pick(sub, "id", "name"));
				}
				out.add("course_list", list);
			}
		});
		s.route("/discovery/bubble", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me();
				JsonArray items = new JsonArray();
				for (JsonObject m : Server.page(r, c.moods(), out, 15)) {
					JsonObject o = c.mood(me, m, new JsonObject());
					JsonObject b = c.pick(o, "id", "time", "praise_num", "comm_num", "nickname", "user_id");
					b.addProperty("bubble_pic", c.thumb(m).isEmpty() ? s(o, "avatar_thumb") : c.thumb(m));
					items.add(b);
				}
				out.add("items", items);
			}
		});
		s.route("/startup/bubble", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				out.add("picurl", st.value("bubble_pic"));
			}
		});
		s.route("/topic/list", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me();
				JsonArray items = new JsonArray();
				for (JsonObject t : Server.page(r, st.table("topics"), out, 20)) {
					JsonObject o = c.pick(t, "topic_id", "name", "introduction", "logo");
					o.addProperty("is_like", c.like(me, s(t, "topic_id")) == null ? 0 : 1);
					items.add(o);
				}
				out.add("items", items);
			}
		});
		s.route("/topic/like", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me(), id = r.str("topic_id");
				if (st.row("topics", "topic_id", id) == null) {
					throw new Server.Fail("话题不存在", 404);
				}
				JsonObject l = c.like(me, id);
				if ("1".equals(r.str("like")) && l == null) {
					l = new JsonObject();
					l.addProperty("topic_id", id);
					l.addProperty("user_id", me);
					st.table("topic_likes").add(l);
				} else if (!"1".equals(r.str("like")) && l != null) {
					st.table("topic_likes").remove(l);
					l = null;
				}
				out.addProperty("state", l == null ? 0 : 1);
			}
		});
	}

	/** The circle notices of a user newer than the user's read mark (newest first). */
	public static List<JsonObject> unread(Store st, String userId) {
		JsonObject seen = st.row("circle_seen", "user_id", userId);
		long mark = seen == null ? 0 : seen.get("mark").getAsLong();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject n : st.rows("circle_msgs", "to", userId)) {
			if (num(n) > mark) {
				out.add(0, n);
			}
		}
		return out;
	}

	static String s(JsonObject o, String key) {
		return Store.str(o, key);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static long num(JsonObject n) {
		return Long.parseLong(s(n, "id"));
	}

	/** The pictures of a post or comment: its JSON array [{pic, thumb_pic|thumbpic}]; none when it is no array. */
	static JsonArray pics(String json) {
		JsonArray out = new JsonArray();
		try {
			for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
				JsonObject p = e.getAsJsonObject(), o = new JsonObject();
				o.addProperty("pic", s(p, "pic"));
				o.addProperty("thumb_pic", p.has("thumb_pic") ? s(p, "thumb_pic") : p.has("thumbpic") ? s(p, "thumbpic") : s(p, "pic"));
				out.add(o);
			}
		} catch (RuntimeException notArray) {
			// no pictures (the app sends "" or a local path when there is none)
		}
		return out;
	}

	private JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			o.add(k, from.get(k));
		}
		return o;
	}

	private JsonObject find(String id) throws Server.Fail {
		JsonObject m = st.row("moods", "id", id);
		if (m == null) {
			throw new Server.Fail("该心情已被删除", 404);
		}
		return m;
	}

	/** Every mood, newest first. */
	private List<JsonObject> moods() {
		List<JsonObject> all = new ArrayList<JsonObject>(st.table("moods"));
		Collections.reverse(all);
		return all;
	}

	private JsonArray moods(String me, List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject m : rows) {
			a.add(mood(me, m, new JsonObject()));
		}
		return a;
	}

	private boolean onBoard(String me, String type, String topic, JsonObject m) {
		String t = s(m, "type"), a = s(m, "user_id");
		boolean shared = "1".equals(s(m, "is_public")) && ("1".equals(t) || "2".equals(t));
		JsonObject u = st.user(me), v = st.user(a);
		if ("1".equals(type)) {
			return "1".equals(t) || shared;
		} else if ("2".equals(type)) {
			return ("2".equals(t) || shared) && (a.equals(me) || st.isFriend(me, a));
		} else if ("3".equals(type)) {
			return topic.equals(s(m, "topic_id"));
		}
		return type.equals(t) && s(u, "school_grade_id").equals(s(v, "school_grade_id"))
				&& ("4".equals(type) || s(u, "school_id").equals(s(v, "school_id")));
	}

	/** A user's keys under every name the circle replies use (author, praiser, commenter, notice sender). */
	private JsonObject who(JsonObject o, String id) {
		JsonObject u = st.user(id);
		String grade = s(st.row("grades", "id", s(u, "school_grade_id")), "name");
		JsonElement abbr = st.value("province_abbr");
		o.addProperty("user_id", id);
		o.addProperty("name", s(u, "name"));
		o.addProperty("uname", s(u, "name"));
		o.addProperty("nickname", st.name(id));
		o.addProperty("unickname", st.name(id));
		o.addProperty("avatar_thumb", s(u, "avatar_thumb"));
		o.addProperty("upic", s(u, "avatar_thumb"));
		o.addProperty("role", s(u, "role"));
		o.addProperty("gender", s(u, "gender"));
		o.addProperty("school_grade", (s(st.row("schools", "id", s(u, "school_id")), "name") + " " + grade).trim());
		o.addProperty("mood_grade", grade);
		o.addProperty("province_abbr", abbr == null ? "" : s(abbr.getAsJsonObject(), s(u, "province_id")));
		return o;
	}

	/** The header of the Find tab and of a home page: the user, cover, intro, unread notices (own page), the topics
	 *  hottest first. */
	private void head(String me, String id, JsonObject out) {
		who(out, id);
		out.addProperty("cover", s(st.user(id), "cover"));
		out.addProperty("intro", s(st.user(id), "intro"));
		List<JsonObject> unread = id.equals(me) ? unread(st, me) : new ArrayList<JsonObject>();
		out.addProperty("newmsg", unread.size());
		out.addProperty("upic", unread.isEmpty() ? "" : s(st.user(s(unread.get(0), "from")), "avatar_thumb"));
		List<JsonObject> topics = new ArrayList<JsonObject>(st.table("topics"));
		Collections.sort(topics, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return heat(b) - heat(a);
			}
		});
		JsonArray hot = new JsonArray();
		for (JsonObject t : topics) {
			hot.add(pick(t, "topic_id", "name", "logo"));
		}
		out.add("topic_list", hot);
	}

	/** A topic's heat: its moods and its likes. */
	private int heat(JsonObject topic) {
		return st.rows("moods", "topic_id", s(topic, "topic_id")).size() + st.rows("topic_likes", "topic_id", s(topic, "topic_id")).size();
	}

	/** A mood as the lists, the details and the home page read it, seen by me. */
	private JsonObject mood(String me, JsonObject m, JsonObject o) {
		who(o, s(m, "user_id"));
		for (String k : new String[] { "id", "type", "content", "topic_id", "course_id" }) {
			o.addProperty(k, s(m, k));
		}
		o.addProperty("time", m.get("time").getAsLong());
		o.addProperty("course_name", s(st.row("subjects", "id", s(m, "course_id")), "name"));
		o.add("pic_items", m.get("pics").deepCopy());
		JsonArray ps = m.getAsJsonArray("praises"), list = new JsonArray();
		boolean mine = false;
		for (int i = ps.size() - 1; i >= 0; i--) {
			String p = s(ps.get(i).getAsJsonObject(), "user_id");
			mine |= p.equals(me);
			list.add(who(new JsonObject(), p));
		}
		o.addProperty("ispraise", mine);
		o.addProperty("praise_num", ps.size());
		o.addProperty("comm_num", st.rows("mood_comments", "moment_id", s(m, "id")).size());
		o.add("praise_list", list);
		return o;
	}

	/** The first thumbnail of a mood, "" when it has no picture. */
	private String thumb(JsonObject m) {
		JsonArray p = m.getAsJsonArray("pics");
		return p.size() == 0 ? "" : s(p.get(0).getAsJsonObject(), "thumb_pic");
	}

	/** Leaves a notice for the mood's author (not for the author's own acts), counts it and pushes circle_new. */
	private void notice(JsonObject m, String from, String kind, String info) {
		String to = s(m, "user_id");
		if (to.equals(from)) {
			return;
		}
		JsonObject n = new JsonObject();
		n.addProperty("id", st.newId());
		n.addProperty("to", to);
		n.addProperty("from", from);
		n.addProperty("moment_id", s(m, "id"));
		n.addProperty("kind", kind);
		n.addProperty("info", info);
		n.addProperty("time", now());
		st.table("circle_msgs").add(n);
		Account.news(st, to, "group", 1);
		relay.push(to, "circle_new", "moment_id", s(m, "id"), "user_id", from);
	}

	/** Removes the notices of a mood (of one sender and kind when given). */
	private void drop(String moment, String from, String kind) {
		for (Iterator<JsonObject> i = st.table("circle_msgs").iterator(); i.hasNext();) {
			JsonObject n = i.next();
			if (moment.equals(s(n, "moment_id")) && (from == null || from.equals(s(n, "from")))
					&& (kind == null || kind.equals(s(n, "kind")))) {
				i.remove();
			}
		}
	}

	/** The user's read mark row {user_id, mark, prev}: notices up to mark are read, prev is the mark before the last
	 *  opening of the new ones. */
	private JsonObject seen(String me) {
		JsonObject seen = st.row("circle_seen", "user_id", me);
		if (seen == null) {
			seen = new JsonObject();
			seen.addProperty("user_id", me);
			seen.addProperty("mark", 0);
			seen.addProperty("prev", 0);
			st.table("circle_seen").add(seen);
		}
		return seen;
	}

	private JsonObject like(String me, String topic) {
		for (JsonObject l : st.rows("topic_likes", "topic_id", topic)) {
			if (me.equals(s(l, "user_id"))) {
				return l;
			}
		}
		return null;
	}
}

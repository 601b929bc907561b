/*
 * Stand-in for the app's backend (test code): the study area. Homework questions (/seatwork) and problems (/problem)
 * with their comments, the homework type tree, exam scores (/score), listening homework and listening courses with
 * their levels, results, leaderboard and praise (/listen). Every answer is computed from the Store's tables:
 * seatworks, problems, seatwork_comments, work_types, exams, my_courses, courses, course_classes, levels,
 * level_records, listenworks, listenwork_results. Recordings come through /upfile and are served from there.
 */
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Study {

	static final String[] COLORS = { "#e8553f", "#3d8fe0", "#43b05c", "#f0a22e", "#9b59b6" };

	static void install(Server sv) {
		final Store s = sv.store;
		final Relay relay = sv.relay;
		// ---- homework questions and problems: one row shape, the problem's comments kept under its own id
		sv.route("/seatwork", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				list(s, r, out, "seatworks");
				Account.news(s, r.me(), "seatwork", 0);
			}
		});
		sv.route("/problem", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				list(s, r, out, "problems");
			}
		});
		sv.route("/seatwork/det", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				detail(s, r, out, work(s, r, "seatworks", "seatwork_id"));
			}
		});
		sv.route("/problem/det", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject p = work(s, r, "problems", "problem_id");
				detail(s, r, out, p);
				out.addProperty("seatwork_id", Store.str(p, "id"));
			}
		});
		// the next page of comments, newest first; offset "0" starts at the newest, else it is the last id shown
		sv.route("/seatwork/moredet", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject w = s.row("seatworks", "id", r.str("seatwork_id"));
				if (w == null) {
					w = s.row("problems", "id", r.str("seatwork_id"));
				}
				if (w == null || !visible(s, w, r.me())) {
					throw new Server.Fail("作业不存在", 404);
				}
				comments(s, Store.str(w, "id"), r.str("offset", "0"), r.num("size", 10), out);
			}
		});
		Server.Handler know = new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				boolean problem = r.path.startsWith("/problem");
				JsonObject w = work(s, r, problem ? "problems" : "seatworks", problem ? "problem_id" : "seatwork_id");
				out.addProperty("is_know", toggle(w, "known_by", r.me()) ? "1" : "0");
			}
		};
		sv.route("/seatwork/know", know);
		sv.route("/problem/know", know);
		Server.Handler del = new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				boolean problem = r.path.startsWith("/problem");
				JsonObject w = work(s, r, problem ? "problems" : "seatworks", problem ? "problem_id" : "seatwork_id");
				if (!r.me().equals(Store.str(w, "uid"))) {
					throw new Server.Fail("只能删除自己发的内容", 403);
				}
				s.table(problem ? "problems" : "seatworks").remove(w);
				s.table("seatwork_comments").removeAll(s.rows("seatwork_comments", "seatwork_id", Store.str(w, "id")));
			}
		};
		sv.route("/seatwork/del", del);
		sv.route("/problem/del", del);
		Server.Handler post = new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				boolean problem = r.path.startsWith("/problem");
				JsonObject w = new JsonObject();
				w.addProperty("id", s.newId());
				w.addProperty("uid", r.me());
				for (String k : new String[] { "title", "course_id", "grade_id", "type_id", "content", "audio" }) {
					w.addProperty(k, r.str(k, ""));
				}
				w.addProperty("audiotime", r.str("audiotime", "0"));
				w.add("pic_items", pics(r));
				if (s.row("subjects", "id", r.str("course_id")) == null) {
					throw new Server.Fail("请选择科目");
				} else if (!problem && (s.row("grades", "id", r.str("grade_id")) == null
						|| s.row("work_types", "id", r.str("type_id")) == null)) {
					throw new Server.Fail("请选择年级和作业类型");
				} else if (r.str("content") == null && r.str("audio") == null && w.getAsJsonArray("pic_items").size() == 0) {
					throw new Server.Fail("内容不能为空");
				}
				w.addProperty("time", now());
				w.add("known_by", new JsonArray());
				if ("1".equals(r.str("is_know"))) {
					w.getAsJsonArray("known_by").add(r.me());
				}
				s.table(problem ? "problems" : "seatworks").add(w);
				out.addProperty("id", Store.str(w, "id"));
			}
		};
		sv.route("/seatwork/post", post);
		sv.route("/problem/post", post);
		// a comment or reply (reply_id: the user answered) on a homework question or a problem
		sv.route("/seatwork/postcomm", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me(), id = r.str("seatwork_id");
				JsonObject w = s.row("seatworks", "id", id);
				JsonObject target = w != null ? w : s.row("problems", "id", id);
				if (target == null || !visible(s, target, me)) {
					throw new Server.Fail("作业不存在", 404);
				}
				JsonObject c = new JsonObject();
				c.addProperty("id", s.newId());
				c.addProperty("seatwork_id", id);
				c.addProperty("uid", me);
				for (String k : new String[] { "content", "audio", "reply_id" }) {
					c.addProperty(k, r.str(k, ""));
				}
				c.addProperty("audiotime", r.str("audiotime", "0"));
				c.add("pic_items", pics(r));
				if (r.str("content") == null && r.str("audio") == null && c.getAsJsonArray("pic_items").size() == 0) {
					throw new Server.Fail("评论内容不能为空");
				}
				c.addProperty("time", now());
				s.table("seatwork_comments").add(c);
				if (w != null && !me.equals(Store.str(w, "uid"))) {
					Account.news(s, Store.str(w, "uid"), "seatwork", 1);
					relay.push(Store.str(w, "uid"), "work_answer", "seatwork_id", Store.str(w, "id"));
				}
				out.addProperty("seatworkcomm_id", Store.str(c, "id"));
			}
		});
		// 收藏: the question goes into the caller's collections (text, else its picture, else its voice), once
		sv.route("/seatwork/copysave", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me();
				JsonObject w = work(s, r, "seatworks", "seatwork_id");
				if (has(w, "saved_by", me)) {
					throw new Server.Fail("已经收藏过了");
				}
				JsonArray pics = w.getAsJsonArray("pic_items");
				JsonObject c = new JsonObject();
				c.addProperty("collect_id", s.newId());
				c.addProperty("owner", me);
				c.addProperty("uid", Store.str(w, "uid"));
				if (!Store.str(w, "content").isEmpty() || !Store.str(w, "title").isEmpty()
						|| (pics.size() == 0 && Store.str(w, "audio").isEmpty())) {
					String title = Store.str(w, "title");
					c.addProperty("type", "1");
					c.addProperty("data", title.isEmpty() ? Store.str(w, "content") : title + "\n" + Store.str(w, "content"));
				} else if (pics.size() > 0) {
					c.addProperty("type", "2");
					c.addProperty("data", Store.str(pics.get(0).getAsJsonObject(), "pic"));
					c.addProperty("thumb_pic", Store.str(pics.get(0).getAsJsonObject(), "thumb_pic"));
				} else {
					c.addProperty("type", "3");
					c.addProperty("data", Store.str(w, "audio"));
					c.addProperty("radiotime", Store.str(w, "audiotime"));
				}
				c.addProperty("time", now());
				s.table("collections").add(c);
				arr(w, "saved_by").add(me);
				out.addProperty("collect_id", Store.str(c, "collect_id"));
			}
		});
		// 提醒老师解答: the teacher (uid) sees the question marked new until he opens it
		sv.route("/seatwork/report", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject w = work(s, r, "seatworks", "seatwork_id");
				String uid = r.str("uid", "");
				if (!"3".equals(Store.str(s.user(uid), "role")) || uid.equals(r.me())) {
					throw new Server.Fail("只能提醒老师");
				}
				JsonObject tip = new JsonObject();
				tip.addProperty("seq", Long.parseLong(s.newId()));
				tip.addProperty("uid", uid);
				tip.addProperty("by", r.me());
				arr(w, "tips").add(tip);
				Account.news(s, uid, "seatwork", 1);
			}
		});
		// grades > subjects > homework types, for the caller's school
		sv.route("/seatwork/getcate_v2", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject u = s.user(r.me());
				JsonArray grades = new JsonArray();
				for (JsonObject g : s.table("grades")) {
					JsonArray courses = new JsonArray();
					for (JsonObject c : s.table("subjects")) {
						JsonArray types = new JsonArray();
						for (JsonObject t : s.rows("work_types", "course_id", Store.str(c, "id"))) {
							types.add(idName(Store.str(t, "id"), Store.str(t, "name")));
						}
						JsonObject co = idName(Store.str(c, "id"), Store.str(c, "name"));
						co.add("type_items", types);
						courses.add(co);
					}
					JsonObject go = idName(Store.str(g, "id"), Store.str(g, "name"));
					go.add("course_items", courses);
					grades.add(go);
				}
				out.addProperty("school_id", Store.str(u, "school_id"));
				out.addProperty("current_school_grade_id", Store.str(u, "school_grade_id"));
				out.add("grade_items", grades);
			}
		});

		// ---- exam scores: an exam row (its id is the app's class_id) holds {user: {subject: value}}
		sv.route("/score/list", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me();
				JsonObject u = s.user(me);
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject e : byDesc(s.table("exams"), "time")) {
					Set<String> who = new LinkedHashSet<String>();
					if ("3".equals(Store.str(u, "role"))) {
						if (Store.str(e, "school_class").equals(Store.str(u, "grade_id"))) {
							who.add(me);
						}
					} else {
						for (String id : family(u, me)) {
							if (e.getAsJsonObject("scores").has(id)) {
								who.add(id);
							}
						}
					}
					for (String id : who) {
						JsonObject o = new JsonObject();
						o.addProperty("class_id", Store.str(e, "class_id"));
						o.addProperty("name", Store.str(e, "name"));
						o.addProperty("user_id", id);
						o.addProperty("user_name", s.name(id));
						o.addProperty("time", Store.str(e, "time"));
						rows.add(o);
					}
				}
				out.add("items", array(Server.page(r, rows, out, 10)));
			}
		});
		sv.route("/score/det", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject e = exam(s, r);
				String uid = r.str("uid", "");
				JsonObject mine = e.getAsJsonObject("scores").getAsJsonObject(uid), u = s.user(r.me());
				if (!family(u, r.me()).contains(uid) && !"3".equals(Store.str(u, "role"))) {
					throw new Server.Fail("只能查看自己的成绩", 403);
				} else if (mine == null) {
					throw new Server.Fail("没有该学生的成绩", 404);
				}
				JsonArray list = new JsonArray();
				for (Map.Entry<String, JsonElement> x : mine.entrySet()) {
					JsonObject o = new JsonObject();
					o.addProperty("name", Store.str(s.row("subjects", "id", x.getKey()), "name"));
					o.addProperty("value", x.getValue().getAsString());
					list.add(o);
				}
				JsonObject total = new JsonObject();
				total.addProperty("name", "总分");
				total.addProperty("value", String.valueOf(score(e, uid, "0")));
				list.add(total);
				List<JsonObject> rank = ranking(s, e, "0");
				int sort = 1;
				while (!uid.equals(Store.str(rank.get(sort - 1), "user_id"))) {
					sort++;
				}
				out.addProperty("name", Store.str(e, "name"));
				out.addProperty("time", Store.str(e, "time"));
				out.addProperty("user_name", s.name(uid));
				out.addProperty("sort", String.valueOf(sort));
				out.addProperty("idcard", uid);
				out.add("list", list);
			}
		});
		// the class ranking of one subject (course_id "0" or none: the total)
		sv.route("/score/sort", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject e = exam(s, r);
				JsonArray courses = new JsonArray();
				courses.add(idName("0", "总分"));
				Set<String> ids = new LinkedHashSet<String>();
				for (Map.Entry<String, JsonElement> x : e.getAsJsonObject("scores").entrySet()) {
					ids.addAll(x.getValue().getAsJsonObject().keySet());
				}
				for (String id : ids) {
					courses.add(idName(id, Store.str(s.row("subjects", "id", id), "name")));
				}
				out.add("items", array(Server.page(r, ranking(s, e, r.str("course_id", "0")), out, 20)));
				out.add("course_items", courses);
			}
		});

		// ---- listening homework
		sv.route("/listen/work", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me(), k = r.str("k", "").toLowerCase();
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject w : byDesc(s.table("listenworks"), "time")) {
					if (listenVisible(s, w, me) && (Store.str(w, "title") + "\n" + Store.str(w, "content")).toLowerCase()
							.contains(k)) {
						rows.add(listenWork(s, w, me));
					}
				}
				out.add("items", array(Server.page(r, rows, out, 20)));
				Account.news(s, me, "listenwork", 0);
			}
		});
		sv.route("/listen/workdel", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject w = listenWork(s, r);
				copy(listenWork(s, w, r.me()), out);
				if (!has(w, "viewed_by", r.me())) {
					arr(w, "viewed_by").add(r.me());
				}
			}
		});
		sv.route("/listen/scorepost", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject w = listenWork(s, r);
				JsonObject res = new JsonObject();
				res.addProperty("work_id", Store.str(w, "id"));
				res.addProperty("user_id", r.me());
				res.addProperty("score", posted(r));
				res.addProperty("radio", r.str("radio", ""));
				res.addProperty("time", now());
				s.table("listenwork_results").remove(result(s, Store.str(w, "id"), r.me()));
				s.table("listenwork_results").add(res);
			}
		});

		// ---- listening courses, levels, results, leaderboard
		sv.route("/listen/course", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me();
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject m : byDesc(s.rows("my_courses", "user_id", me), "time")) {
					JsonObject c = s.row("courses", "id", Store.str(m, "course_id"));
					if (c != null) {
						rows.add(course(s, c, me));
					}
				}
				out.add("items", array(Server.page(r, rows, out, 5)));
			}
		});
		sv.route("/listen/allcourse", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me(), cls = r.str("class_id", "0");
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject c : s.table("courses")) {
					if ("0".equals(cls) || cls.equals(Store.str(c, "class_id"))) {
						rows.add(course(s, c, me));
					}
				}
				out.add("items", array(Server.page(r, rows, out, 5)));
				JsonArray classes = new JsonArray();
				for (JsonObject c : s.table("course_classes")) {
					JsonObject o = new JsonObject();
					o.addProperty("class_id", Store.str(c, "class_id"));
					o.addProperty("name", Store.str(c, "name"));
					classes.add(o);
				}
				out.add("class_items", classes);
			}
		});
		// toggles the course in the caller's courses: "1" added, "2" removed
		sv.route("/listen/addcourse", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me();
				JsonObject c = find(s, "courses", "id", r.str("course_id"), "课程不存在");
				JsonObject m = null;
				for (JsonObject x : s.rows("my_courses", "user_id", me)) {
					m = Store.str(x, "course_id").equals(Store.str(c, "id")) ? x : m;
				}
				if (m != null) {
					s.table("my_courses").remove(m);
				} else {
					m = new JsonObject();
					m.addProperty("user_id", me);
					m.addProperty("course_id", Store.str(c, "id"));
					m.addProperty("time", now());
					s.table("my_courses").add(m);
				}
				out.addProperty("status", s.table("my_courses").contains(m) ? "1" : "2");
			}
		});
		sv.route("/listen/levellist", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject c = find(s, "courses", "id", r.str("course_id"), "课程不存在");
				JsonArray list = new JsonArray();
				for (JsonObject l : levels(s, Store.str(c, "id"))) {
					list.add(level(s, l, r.me(), false));
				}
				out.add("list", list);
			}
		});
		// the levels with their lines (text and audio): level_id "0" all of the course, else that one
		sv.route("/listen/downlevel", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject c = find(s, "courses", "id", r.str("course_id"), "课程不存在");
				String id = r.str("level_id", "0");
				JsonArray list = new JsonArray();
				for (JsonObject l : levels(s, Store.str(c, "id"))) {
					if ("0".equals(id) || id.equals(Store.str(l, "level_id"))) {
						list.add(level(s, l, r.me(), true));
					}
				}
				if (list.size() == 0) {
					throw new Server.Fail("关卡不存在", 404);
				}
				out.add("list", list);
			}
		});
		// a test result: the caller's record of the level keeps the best score and its recording
		sv.route("/listen/levelpost", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me();
				JsonObject l = find(s, "levels", "level_id", r.str("level_id"), "关卡不存在");
				int score = posted(r);
				JsonObject rec = record(s, Store.str(l, "level_id"), me);
				if (rec == null) {
					rec = new JsonObject();
					rec.addProperty("leveldo_id", s.newId());
					rec.addProperty("level_id", Store.str(l, "level_id"));
					rec.addProperty("user_id", me);
					rec.addProperty("score", -1);
					rec.add("praised_by", new JsonArray());
					s.table("level_records").add(rec);
				}
				if (score >= rec.get("score").getAsInt()) {
					rec.addProperty("score", score);
					rec.addProperty("radio", r.str("radio", ""));
					rec.addProperty("audiotime", r.str("audiotime", "0"));
					rec.addProperty("time", now());
				}
				List<JsonObject> board = board(s, Store.str(l, "level_id"));
				int beaten = 0;
				for (JsonObject x : board) {
					beaten += x.get("score").getAsInt() < score ? 1 : 0;
				}
				out.addProperty("pic", Store.str(l, "pic"));
				out.addProperty("isok", score >= 60);
				out.addProperty("score", score);
				out.addProperty("bestscore", rec.get("score").getAsInt());
				out.addProperty("star", stars(score));
				out.addProperty("beatrate", String.valueOf(board.size() > 1 ? beaten * 100 / (board.size() - 1) : 0));
				out.addProperty("sort", board.indexOf(rec) + 1);
			}
		});
		// the caller's own record first (on the first page), then every record by best score
		sv.route("/listen/ranking", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me();
				JsonObject l = find(s, "levels", "level_id", r.str("level_id"), "关卡不存在");
				List<JsonObject> board = board(s, Store.str(l, "level_id"));
				JsonArray list = new JsonArray();
				JsonObject mine = record(s, Store.str(l, "level_id"), me);
				if (r.num("offset", 0) == 0) {
					list.add(rank(s, mine, board, me));
					out.addProperty("title", Store.str(l, "title"));
					out.addProperty("pic", Store.str(l, "pic"));
					out.addProperty("isdo", mine != null);
					out.addProperty("sort", Store.str(l, "sort"));
				}
				for (JsonObject x : Server.page(r, board, out, 20)) {
					list.add(rank(s, x, board, me));
				}
				out.add("list", list);
			}
		});
		// toggles the caller's praise of a record: "1" praised, "2" withdrawn
		sv.route("/listen/praiselevel", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject rec = find(s, "level_records", "leveldo_id", r.str("leveldo_id"), "记录不存在");
				boolean praised = toggle(rec, "praised_by", r.me());
				out.addProperty("status", praised ? "1" : "2");
				if (praised) {
					relay.push(Store.str(rec, "user_id"), "praised", "leveldo_id", r.str("leveldo_id"));
				}
			}
		});
	}

	// ---- homework helpers

	/** Questions are seen by the poster and by the users of the poster's school. */
	static boolean visible(Store s, JsonObject w, String me) {
		String school = Store.str(s.user(Store.str(w, "uid")), "school_id");
		return me.equals(Store.str(w, "uid")) || !school.isEmpty() && school.equals(Store.str(s.user(me), "school_id"));
	}

	static JsonObject work(Store s, Server.Req r, String table, String key) throws Server.Fail {
		JsonObject w = s.row(table, "id", r.str(key));
		if (w == null || !visible(s, w, r.me())) {
			throw new Server.Fail("problems".equals(table) ? "问题不存在" : "作业不存在", 404);
		}
		return w;
	}

	/** k in title or content, course_id, is_know "0"/"1" for the caller ("2" or none: all); newest first. */
	static void list(Store s, Server.Req r, JsonObject out, String table) throws Server.Fail {
		String me = r.me(), k = r.str("k", "").toLowerCase(), course = r.str("course_id"), known = r.str("is_know", "2");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject w : byDesc(s.table(table), "time", "id")) {
			if (visible(s, w, me) && (Store.str(w, "title") + "\n" + Store.str(w, "content")).toLowerCase().contains(k)
					&& (course == null || course.equals(Store.str(w, "course_id")))
					&& ("2".equals(known) || known.equals(has(w, "known_by", me) ? "1" : "0"))) {
				rows.add(item(s, w, me));
			}
		}
		// offset counts rows: the app asks 10 on a refresh, then 5 at a time from the offset it got back
		int from = Math.min(rows.size(), Math.max(0, r.num("offset", 0))), to = Math.min(rows.size(), from + r.num("size", 10));
		out.addProperty("offset", to);
		out.addProperty("hasmore", to < rows.size());
		out.add("items", array(rows.subList(from, to)));
		JsonArray courses = new JsonArray();
		for (JsonObject c : s.table("subjects")) {
			courses.add(idName(Store.str(c, "id"), Store.str(c, "name")));
		}
		out.add("course_items", courses);
	}

	/** A question as the list reads it; uname/comm_time: the latest teacher's comment (JSON null when none). */
	static JsonObject item(Store s, JsonObject w, String me) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "title", "content", "audio", "audiotime", "time" }) {
			o.addProperty(k, Store.str(w, k));
		}
		String course = Store.str(w, "course_id");
		o.addProperty("course", Store.str(s.row("subjects", "id", course), "name"));
		o.addProperty("color", course.isEmpty() ? "" : COLORS[Math.abs(course.hashCode()) % COLORS.length]);
		o.addProperty("grade", Store.str(s.row("grades", "id", Store.str(w, "grade_id")), "name"));
		o.addProperty("is_know", has(w, "known_by", me) ? "1" : "0");
		o.add("pic_items", w.get("pic_items"));
		List<JsonObject> cs = byDesc(s.rows("seatwork_comments", "seatwork_id", Store.str(w, "id")), "id");
		o.addProperty("comm_num", cs.size());
		o.add("uname", JsonNull.INSTANCE);
		o.add("comm_time", JsonNull.INSTANCE);
		o.addProperty("uid", "");
		for (JsonObject c : cs) {
			if ("3".equals(Store.str(s.user(Store.str(c, "uid")), "role"))) {
				o.addProperty("uname", s.name(Store.str(c, "uid")));
				o.addProperty("comm_time", Store.str(c, "time"));
				o.addProperty("uid", Store.str(c, "uid"));
				break;
			}
		}
		long seen = w.has("seen") && w.getAsJsonObject("seen").has(me) ? w.getAsJsonObject("seen").get(me).getAsLong() : 0;
		boolean fresh = false;
		for (JsonObject c : cs) {
			fresh |= me.equals(Store.str(w, "uid")) && !me.equals(Store.str(c, "uid")) && num(c, "id") > seen;
		}
		for (JsonElement t : arr(w, "tips")) {
			fresh |= me.equals(Store.str(t.getAsJsonObject(), "uid")) && num(t.getAsJsonObject(), "seq") > seen;
		}
		o.addProperty("has_new", fresh ? "1" : "0");
		return o;
	}

	/** The question, its grade name and the first page of comments; the caller has now seen it. */
	static void detail(Store s, Server.Req r, JsonObject out, JsonObject w) throws Server.Fail {
		copy(item(s, w, r.me()), out);
		out.addProperty("grade_name", out.get("grade").getAsString());
		comments(s, Store.str(w, "id"), "0", r.num("size", 10), out);
		if (!w.has("seen")) {
			w.add("seen", new JsonObject());
		}
		w.getAsJsonObject("seen").addProperty(r.me(), Long.parseLong(s.newId()));
	}

	/** size comments older than the comment id offset ("0": from the newest); offset back: the last id given. */
	static void comments(Store s, String workId, String offset, int size, JsonObject out) {
		long from = 0;
		try {
			from = Long.parseLong(offset);
		} catch (NumberFormatException e) {
			// no cursor: the newest first
		}
		JsonArray items = new JsonArray();
		boolean more = false;
		for (JsonObject c : byDesc(s.rows("seatwork_comments", "seatwork_id", workId), "id")) {
			if (from > 0 && num(c, "id") >= from) {
				continue;
			} else if (items.size() == Math.max(1, size)) {
				more = true;
				break;
			}
			JsonObject o = new JsonObject();
			for (String k : new String[] { "id", "uid", "content", "audio", "audiotime", "time", "reply_id" }) {
				o.addProperty(k, Store.str(c, k));
			}
			o.addProperty("uname", s.name(Store.str(c, "uid")));
			o.addProperty("role", Store.str(s.user(Store.str(c, "uid")), "role"));
			o.addProperty("reply_uname", Store.str(c, "reply_id").isEmpty() ? "" : s.name(Store.str(c, "reply_id")));
			o.add("pic_items", c.get("pic_items"));
			items.add(o);
			offset = Store.str(c, "id");
		}
		out.addProperty("hasmore", more);
		out.addProperty("offset", offset);
		out.add("comment_items", items);
	}

	/** pic_items: the JSON text [{"pic","thumb_pic"}] the runners send ("" none). */
	static JsonArray pics(Server.Req r) throws Server.Fail {
		try {
			String p = r.str("pic_items");
			return p == null ? new JsonArray() : JsonParser.parseString(p).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new Server.Fail("图片参数错误");
		}
	}

	// ---- scores helpers

	/** The caller, or a parent's children. */
	static List<String> family(JsonObject u, String me) {
		List<String> ids = new ArrayList<String>();
		ids.add(me);
		if (u.has("children")) {
			for (JsonElement c : u.getAsJsonArray("children")) {
				ids.add(c.getAsString());
			}
		}
		return ids;
	}

	/** An exam the caller may read: his class's as a teacher, one with his or his children's scores. */
	static JsonObject exam(Store s, Server.Req r) throws Server.Fail {
		JsonObject e = s.row("exams", "class_id", r.str("class_id")), u = s.user(r.me());
		boolean ok = e != null && "3".equals(Store.str(u, "role")) && Store.str(e, "school_class").equals(Store.str(u, "grade_id"));
		for (String id : family(u, r.me())) {
			ok |= e != null && e.getAsJsonObject("scores").has(id);
		}
		if (!ok) {
			throw new Server.Fail("成绩不存在", 404);
		}
		return e;
	}

	/** A student's score of one subject, or with course "0" the total. */
	static int score(JsonObject e, String uid, String course) {
		int sum = 0;
		for (Map.Entry<String, JsonElement> x : e.getAsJsonObject("scores").getAsJsonObject(uid).entrySet()) {
			sum += "0".equals(course) || course.equals(x.getKey()) ? x.getValue().getAsInt() : 0;
		}
		return sum;
	}

	static List<JsonObject> ranking(Store s, JsonObject e, String course) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (String uid : e.getAsJsonObject("scores").keySet()) {
			if ("0".equals(course) || e.getAsJsonObject("scores").getAsJsonObject(uid).has(course)) {
				JsonObject o = new JsonObject();
				o.addProperty("user_id", uid);
				o.addProperty("name", s.name(uid));
				o.addProperty("value", String.valueOf(score(e, uid, course)));
				rows.add(o);
			}
		}
		return byDesc(rows, "value");
	}

	// ---- listening helpers

	/** A student's or parent's class homework, and the teacher's own. */
	static boolean listenVisible(Store s, JsonObject w, String me) {
		JsonObject u = s.user(me);
		for (String id : family(u, me)) {
			if (Store.str(w, "class_id").equals(Store.str(s.user(id), "grade_id"))) {
				return true;
			}
		}
		return me.equals(Store.str(w, "user_id"));
	}

	static JsonObject listenWork(Store s, Server.Req r) throws Server.Fail {
		JsonObject w = s.row("listenworks", "id", r.str("work_id"));
		if (w == null || !listenVisible(s, w, r.me())) {
			throw new Server.Fail("听说作业不存在", 404);
		}
		return w;
	}

	/** isnew "1": not opened by the caller yet; isdo "1": he has posted a score. */
	static JsonObject listenWork(Store s, JsonObject w, String me) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "title", "content", "audio" }) {
			o.addProperty(k, Store.str(w, k));
		}
		o.addProperty("time", num(w, "time"));
		boolean done = result(s, Store.str(w, "id"), me) != null;
		o.addProperty("isnew", !done && !has(w, "viewed_by", me) && !me.equals(Store.str(w, "user_id")) ? "1" : "0");
		o.addProperty("isdo", done ? "1" : "0");
		return o;
	}

	static JsonObject result(Store s, String workId, String me) {
		for (JsonObject x : s.rows("listenwork_results", "work_id", workId)) {
			if (me.equals(Store.str(x, "user_id"))) {
				return x;
			}
		}
		return null;
	}

	/** The posted score, a whole number 0-100. */
	static int posted(Server.Req r) throws Server.Fail {
		int score = r.num("score", -1);
		if (score < 0 || score > 100) {
			throw new Server.Fail("分数不正确");
		}
		return score;
	}

	static List<JsonObject> levels(Store s, String courseId) {
		List<JsonObject> ls = byDesc(s.rows("levels", "course_id", courseId), "sort");
		Collections.reverse(ls);
		return ls;
	}

	static JsonObject record(Store s, String levelId, String me) {
		for (JsonObject x : s.rows("level_records", "level_id", levelId)) {
			if (me.equals(Store.str(x, "user_id"))) {
				return x;
			}
		}
		return null;
	}

	/** A level's records, best score first, the earlier of equal scores first. */
	static List<JsonObject> board(Store s, String levelId) {
		List<JsonObject> rows = s.rows("level_records", "level_id", levelId);
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int d = b.get("score").getAsInt() - a.get("score").getAsInt();
				return d != 0 ? d : Long.compare(num(a, "time"), num(b, "time"));
			}
		});
		return rows;
	}

	static int stars(int score) {
		return score >= 90 ? 3 : score >= 75 ? 2 : score >= 60 ? 1 : 0;
	}

	/** A leaderboard row; for no record (the caller has none) an empty row of his. */
	static JsonObject rank(Store s, JsonObject x, List<JsonObject> board, String me) {
		String uid = x == null ? me : Store.str(x, "user_id");
		JsonObject u = s.user(uid), o = new JsonObject();
		int score = x == null ? 0 : x.get("score").getAsInt(), beaten = 0;
		for (JsonObject y : board) {
			beaten += y.get("score").getAsInt() < score ? 1 : 0;
		}
		o.addProperty("leveldo_id", Store.str(x, "leveldo_id"));
		o.addProperty("user_id", uid);
		o.addProperty("pic", Store.str(u, "avatar_thumb"));
		o.addProperty("radio", Store.str(x, "radio"));
		o.addProperty("audiotime", Store.str(x, "audiotime"));
		o.addProperty("uname", Store.str(u, "name"));
		o.addProperty("unickname", s.name(uid));
		o.addProperty("time", x == null ? 0 : num(x, "time"));
		o.addProperty("score", String.valueOf(score));
		o.addProperty("uscore", String.valueOf(score));
		o.addProperty("beatrate", String.valueOf(x == null || board.size() < 2 ? 0 : beaten * 100 / (board.size() - 1)));
		o.addProperty("praisenum", x == null ? 0 : arr(x, "praised_by").size());
		o.addProperty("ispraise", x != null && has(x, "praised_by", me));
		return o;
	}

	/** A level with the caller's best (isdo the text "true"), with its lines when asked. */
	static JsonObject level(Store s, JsonObject l, String me, boolean lines) {
		JsonObject rec = record(s, Store.str(l, "level_id"), me), o = new JsonObject();
		o.addProperty("level_id", Store.str(l, "level_id"));
		o.addProperty("sort", num(l, "sort"));
		o.addProperty("title", Store.str(l, "title"));
		o.addProperty("pic", Store.str(l, "pic"));
		o.addProperty("isdo", rec != null ? "true" : "false");
		o.addProperty("score", rec == null ? 0 : rec.get("score").getAsInt());
		o.addProperty("star", rec == null ? 0 : stars(rec.get("score").getAsInt()));
		if (lines) {
			o.add("content_list", l.get("content_list"));
		}
		return o;
	}

	/** A course with the caller's progress: levels done, stars won of 3 a level, whether it is his. */
	static JsonObject course(Store s, JsonObject c, String me) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "class_id", "title", "pic", "describe" }) {
			o.addProperty(k, Store.str(c, k));
		}
		o.addProperty("class_name", Store.str(s.row("course_classes", "class_id", Store.str(c, "class_id")), "name"));
		boolean mine = false;
		for (JsonObject m : s.rows("my_courses", "user_id", me)) {
			mine |= Store.str(m, "course_id").equals(Store.str(c, "id"));
		}
		o.addProperty("isdo", mine ? "1" : "0");
		o.addProperty("isnew", c.has("time") && now() - num(c, "time") < 30L * 24 * 3600 ? "1" : "0");
		JsonArray list = new JsonArray();
		int done = 0, stars = 0;
		List<JsonObject> ls = levels(s, Store.str(c, "id"));
		for (JsonObject l : ls) {
			JsonObject rec = record(s, Store.str(l, "level_id"), me), x = new JsonObject();
			done += rec == null ? 0 : 1;
			stars += rec == null ? 0 : stars(rec.get("score").getAsInt());
			x.addProperty("sort", num(l, "sort"));
			x.addProperty("title", Store.str(l, "title"));
			x.addProperty("pic", Store.str(l, "pic"));
			list.add(x);
		}
		o.addProperty("havestar", stars);
		o.addProperty("allstar", 3 * ls.size());
		o.addProperty("dolevelnum", done);
		o.addProperty("levelnum", ls.size());
		o.add("list", list);
		return o;
	}

	// ---- small helpers

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static long num(JsonObject row, String key) {
		try {
			return Long.parseLong(Store.str(row, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static JsonObject find(Store s, String table, String key, String value, String missing) throws Server.Fail {
		JsonObject row = s.row(table, key, value);
		if (row == null) {
			throw new Server.Fail(missing, 404);
		}
		return row;
	}

	/** A copy of the rows sorted by the numeric keys, largest first. */
	static List<JsonObject> byDesc(List<JsonObject> rows, final String... keys) {
		List<JsonObject> out = new ArrayList<JsonObject>(rows);
		Collections.sort(out, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				for (String k : keys) {
					int d = Long.compare(num(b, k), num(a, k));
					if (d != 0) {
						return d;
					}
				}
				return 0;
			}
		});
		return out;
	}

	static JsonArray arr(JsonObject row, String key) {
		if (!row.has(key)) {
			row.add(key, new JsonArray());
		}
		return row.getAsJsonArray(key);
	}

	static boolean has(JsonObject row, String key, String id) {
		for (JsonElement e : arr(row, key)) {
			if (e.isJsonPrimitive() && e.getAsString().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** Adds or removes id in the row's array; true when it is now in. */
	static boolean toggle(JsonObject row, String key, String id) {
		JsonArray a = arr(row, key);
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i).getAsString().equals(id)) {
				a.remove(i);
				return false;
			}
		}
		a.add(id);
		return true;
	}

	static JsonObject idName(String id, String name) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("name", name);
		return o;
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) {
			a.add(o);
		}
		return a;
	}

	static void copy(JsonObject from, JsonObject to) {
		for (Map.Entry<String, JsonElement> e : from.entrySet()) {
			to.add(e.getKey(), e.getValue());
		}
	}
}

/*
 * Stand-in for the app's backend (test code): the video courseware endpoints under /courseware. A video is a seed
 * "videos" row: grade school_grade_id ("grades"), subject course_id ("subjects"), courseware type class_id
 * ("video_classes"), play count hits (counted on every detail read) and its likers ("likers", in liking order).
 * Favourites are rows {user_id, courseware_id, time} of the table "video_stores", newest first.
 */
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class Video {

	/** The orders of /courseware/list: id, name, what is sorted on (descending). */
	static final String[][] SORTS = { { "0", "默认排序", "time" }, { "1", "最多播放", "hits" }, { "2", "最多喜欢", "likes" } };

	static void install(Server s) {
		final Store st = s.store;
		s.route("/courseware/hot", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject items = new JsonObject();
				items.add("grade_list", idNames(st.table("grades")));
				JsonArray hot = new JsonArray();
				List<JsonObject> rows = sorted(st.table("videos"), "hits");
				for (JsonObject v : rows.subList(0, Math.min(5, rows.size()))) {
					JsonObject h = new JsonObject();
					h.addProperty("id", Store.str(v, "id"));
					h.addProperty("name", Store.str(v, "name"));
					h.addProperty("pic", Store.str(v, "pic"));
					hot.add(h);
				}
				items.add("hot_list", hot);
				out.add("items", items);
			}
		});
		s.route("/courseware/list", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String sort = "time";
				for (String[] o : SORTS) {
					if (o[0].equals(r.str("sort"))) {
						sort = o[2];
					}
				}
				List<JsonObject> rows = sorted(find(st, r.str("class_id"), r.str("course_id"), r.str("school_grade_id"),
						r.str("key")), sort);
				out.add("item_list", items(st, Server.page(r, rows, out, 20)));
				out.addProperty("size", r.num("size", 20));
				out.add("grade_list", idNames(st.table("grades")));
				out.add("course_list", withAll(idNames(st.table("subjects"))));
				out.add("class_list", withAll(idNames(st.table("video_classes"))));
				JsonArray sorts = new JsonArray();
				for (String[] o : SORTS) {
					JsonObject e = new JsonObject();
					e.addProperty("id", o[0]);
					e.addProperty("name", o[1]);
					sorts.add(e);
				}
				out.add("sort_list", sorts);
			}
		});
		s.route("/courseware/search", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				List<JsonObject> rows = sorted(find(st, r.str("class_id"), null, null, r.str("key")), "time");
				out.add("items", items(st, Server.page(r, rows, out, 10)));
			}
		});
		// One tab per courseware type with its first page of videos.
		s.route("/courseware", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonArray tabs = new JsonArray();
				for (JsonObject c : st.table("video_classes")) {
					JsonObject tab = new JsonObject();
					tab.addProperty("class_id", Store.str(c, "id"));
					tab.addProperty("class_name", Store.str(c, "name"));
					tab.add("list", items(st, Server.page(r, sorted(find(st, Store.str(c, "id"), null, null, null), "time"), tab, 10)));
					tabs.add(tab);
				}
				out.add("items", tabs);
			}
		});
		s.route("/courseware/detail", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject v = open(st, r);
				JsonObject c = item(st, v);
				c.remove("thumbpic");
				c.remove("create_time");
				c.addProperty("class_color", Store.str(st.row("video_classes", "id", Store.str(v, "class_id")), "color"));
				c.addProperty("is_store", stored(st, r.caller, v) != null ? "1" : "0");
				c.addProperty("is_like", likers(v).contains(new JsonPrimitive(String.valueOf(r.caller))) ? "1" : "0");
				c.addProperty("video", Store.str(v, "video"));
				c.addProperty("knowledge", Store.str(v, "knowledge"));
				c.addProperty("pic", Store.str(v, "pic"));
				c.addProperty("time", Store.str(v, "time"));
				JsonArray likeList = new JsonArray();
				for (int i = likers(v).size() - 1; i >= 0; i--) {
					String id = likers(v).get(i).getAsString();
					JsonObject u = new JsonObject();
					u.addProperty("user_id", id);
					u.addProperty("avatar", Store.str(st.user(id), "avatar_thumb"));
					likeList.add(u);
				}
				c.add("like_list", likeList);
				out.add("courseware", c);
			}
		});
		s.route("/courseware/det", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonObject v = open(st, r);
				for (String k : new String[] { "id", "name", "pic", "video", "time", "knowledge" }) {
					out.addProperty(k, Store.str(v, k));
				}
				out.addProperty("course_name", Store.str(st.row("subjects", "id", Store.str(v, "course_id")), "name"));
				out.addProperty("color", Store.str(st.row("video_classes", "id", Store.str(v, "class_id")), "color"));
				out.addProperty("is_store", stored(st, r.caller, v) != null ? 1 : 0);
			}
		});
		s.route("/courseware/like", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				JsonPrimitive me = new JsonPrimitive(r.me());
				JsonArray likers = likers(video(st, r));
				boolean liked = likers.remove(me);
				if (!liked) {
					likers.add(me);
				}
				out.addProperty("is_like", liked ? 0 : 1);
			}
		});
		s.route("/courseware/store", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				String me = r.me();
				JsonObject v = video(st, r), row = stored(st, me, v);
				if (row != null) {
					st.table("video_stores").remove(row);
					out.addProperty("state", 2);
					return;
				}
				row = new JsonObject();
				row.addProperty("user_id", me);
				row.addProperty("courseware_id", Store.str(v, "id"));
				row.addProperty("time", System.currentTimeMillis() / 1000);
				st.table("video_stores").add(0, row);
				out.addProperty("state", 1);
			}
		});
		s.route("/courseware/storelist", new Server.Handler() {
			public void handle(Server.Req r, JsonObject out) throws Exception {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject f : st.rows("video_stores", "user_id", r.me())) {
					JsonObject v = st.row("videos", "id", Store.str(f, "courseware_id"));
					if (v != null) {
						rows.add(v);
					}
				}
				out.add("items", items(st, Server.page(r, rows, out, 15)));
				out.addProperty("size", r.num("size", 15));
			}
		});
	}

	/** The videos of a type, subject and grade ("0" or none = any) whose texts hold the keyword. */
	static List<JsonObject> find(Store st, String classId, String courseId, String gradeId, String key) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		String k = key == null ? "" : key.trim().toLowerCase();
		for (JsonObject v : st.table("videos")) {
			JsonObject it = item(st, v);
			String text = (Store.str(v, "name") + "\n" + Store.str(v, "knowledge") + "\n" + Store.str(v, "video_from") + "\n"
					+ Store.str(it, "course_name") + "\n" + Store.str(it, "class_name") + "\n" + Store.str(it, "school_grade"))
					.toLowerCase();
			if (is(classId, v, "class_id") && is(courseId, v, "course_id") && is(gradeId, v, "school_grade_id") && text.contains(k)) {
				out.add(v);
			}
		}
		return out;
	}

	private static boolean is(String want, JsonObject v, String key) {
		return want == null || "0".equals(want) || want.equals(Store.str(v, key));
	}

	/** A copy sorted on "time", "hits" or "likes", largest first; equal ones newest first. */
	static List<JsonObject> sorted(List<JsonObject> rows, final String key) {
		List<JsonObject> out = new ArrayList<JsonObject>(rows);
		Collections.sort(out, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int c = Long.compare(num(b, key), num(a, key));
				return c != 0 ? c : Long.compare(num(b, "time"), num(a, "time"));
			}
		});
		return out;
	}

	private static long num(JsonObject v, String key) {
		return "likes".equals(key) ? likers(v).size() : Long.parseLong("0" + Store.str(v, key));
	}

	/** The list row of a video (keys of the app's list item models). */
	static JsonObject item(Store st, JsonObject v) {
		JsonObject o = new JsonObject();
		o.addProperty("id", Store.str(v, "id"));
		o.addProperty("name", Store.str(v, "name"));
		o.addProperty("video_duration", Store.str(v, "video_duration"));
		o.addProperty("course_name", Store.str(st.row("subjects", "id", Store.str(v, "course_id")), "name"));
		o.addProperty("hits", Store.str(v, "hits"));
		o.addProperty("likes", String.valueOf(likers(v).size()));
		o.addProperty("thumbpic", Store.str(v, "pic"));
		o.addProperty("create_time", num(v, "time"));
		o.addProperty("class_name", Store.str(st.row("video_classes", "id", Store.str(v, "class_id")), "name"));
		o.addProperty("video_from", Store.str(v, "video_from"));
		o.addProperty("school_grade", Store.str(st.row("grades", "id", Store.str(v, "school_grade_id")), "name"));
		return o;
	}

	static JsonArray items(Store st, List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject v : rows) {
			a.add(item(st, v));
		}
		return a;
	}

	static JsonArray idNames(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject row : rows) {
			JsonObject e = new JsonObject();
			e.addProperty("id", Store.str(row, "id"));
			e.addProperty("name", Store.str(row, "name"));
			a.add(e);
		}
		return a;
	}

	/** The filter rows behind a first row "全部" of id "0" (no filter), which the app marks before a pick. */
	static JsonArray withAll(JsonArray rows) {
		JsonObject all = new JsonObject();
		all.addProperty("id", "0");
		all.addProperty("name", "全部");
		JsonArray a = new JsonArray();
		a.add(all);
		a.addAll(rows);
		return a;
	}

	static JsonObject video(Store st, Server.Req r) throws Server.Fail {
		JsonObject v = st.row("videos", "id", r.str("courseware_id"));
		if (v == null) {
			throw new Server.Fail("该视频不存在", 404);
		}
		return v;
	}

	/** The video of a detail read; each read counts one play. */
	static JsonObject open(Store st, Server.Req r) throws Server.Fail {
		JsonObject v = video(st, r);
		v.addProperty("hits", num(v, "hits") + 1);
		return v;
	}

	static JsonArray likers(JsonObject v) {
		if (!v.has("likers")) {
			v.add("likers", new JsonArray());
		}
		return v.getAsJsonArray("likers");
	}

	/** The user's favourite row of a video, or null. */
	static JsonObject stored(Store st, String user, JsonObject v) {
		for (JsonObject f : st.rows("video_stores", "user_id", user)) {
			if (Store.str(v, "id").equals(Store.str(f, "courseware_id"))) {
				return f;
			}
		}
		return null;
	}
}

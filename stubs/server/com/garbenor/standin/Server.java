/*
 * Stand-in for the app's backend and chat server (test code): one plain HTTP server on this machine. Tests and the
 * start command point Java's proxy settings (http.proxyHost/http.proxyPort) at it, so every request of the app, to any
 * of its hard-coded hosts or to the chat address, arrives here. A request is routed by its path alone (host and base
 * segment such as /fangli ignored, case-insensitive, "//" collapsed); the caller is the "user" query parameter
 * id-sha1(id+"20").
 * Replies are JSON: {"ok":"true","servertime":<s>,...} or {"ok":"false","error":text,"errorid":n,"code":n}.
 * State lives in memory (Store, seeded from seed.json); the chat relay is Relay under /im/<op>.
 */
package com.garbenor.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Server {

	/** An endpoint: reads the request, fills the reply (the envelope is added around it), or throws Fail. */
	public interface Handler {
		void handle(Req r, JsonObject out) throws Exception;
	}

	/** A refused request: becomes {"ok":"false","error":message,"errorid":code,"code":code}. */
	public static class Fail extends Exception {
		public final int code;

		public Fail(String message) {
			this(message, 1);
		}

		public Fail(String message, int code) {
			super(message);
			this.code = code;
		}
	}

	/** One request: its routed path, its parameters (query, urlencoded or multipart fields), uploaded files, caller. */
	public static class Req {
		public final String method;
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, Multipart.Part> files = new HashMap<String, Multipart.Part>();
		String caller;

		Req(String method, String path) {
			this.method = method;
			this.path = path;
		}

		/** A parameter, null when missing, empty or "null" (the app sends all three for "none"). */
		public String str(String key) {
			String v = params.get(key);
			return v == null || v.isEmpty() || "null".equals(v) ? null : v;
		}

		public String str(String key, String def) {
			String v = str(key);
			return v == null ? def : v;
		}

		public int num(String key, int def) {
			try {
				return Integer.parseInt(str(key).trim());
			} catch (Exception e) {
				return def;
			}
		}

		/** The calling user's id; refuses the request when the app sent no known user. */
		public String me() throws Fail {
			if (caller == null) {
				throw new Fail("请先登录", 401);
			}
			return caller;
		}
	}

	public final Store store;
	public final Relay relay;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private HttpServer http;
	private ExecutorService pool;

	public Server() throws IOException {
		store = new Store();
		relay = new Relay(store);
		routes();
	}

	/**
	 * The one place where endpoints are registered. Paths are given without the first segment ("/user/data" serves
	 * .../api/user/data, .../fangli/user/data, ...); each app area adds one line here calling its own
	 * install(Server), which calls route(path, handler) for each of its endpoints.
	 */
	private void routes() {
		route("/upfile", new Handler() {
			public void handle(Req r, JsonObject out) throws Exception {
				r.me();
				Multipart.Part p = r.files.get(r.str("name", "uploadpic"));
				if (p == null) {
					throw new Fail("没有收到文件");
				}
				String name = p.filename == null ? "" : p.filename;
				String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
				String url = store.saveFile(ext, p.data);
				out.addProperty("url", url);
				if ("1".equals(r.str("makethumb"))) {
					JsonObject tp = JsonParser.parseString(r.str("thumbparam", "{}")).getAsJsonObject();
					byte[] thumb = Media.thumb(p.data, tp.has("maxWidth") ? tp.get("maxWidth").getAsInt() : 240,
							tp.has("maxHeight") ? tp.get("maxHeight").getAsInt() : 300);
					out.addProperty("thumburl", thumb == null ? url : store.saveFile(".png", thumb));
				}
			}
		});
		// Stand-in only: the text messages sent to a phone, read by a test as a user reads them.
		route("/standin/sms", new Handler() {
			public void handle(Req r, JsonObject out) throws Exception {
				String[] sms = store.lastSms(r.str("phone", ""));
				if (sms == null) {
					throw new Fail("没有发给该号码的短信", 404);
				}
				out.addProperty("phone", r.str("phone"));
				out.addProperty("code", sms[0]);
				out.addProperty("text", sms[1]);
			}
		});
		relay.install(this);
		Account.install(this);
		Study.install(this);
		Circle.install(this);
		Video.install(this);
		Contacts.install(this);
	}

	public void route(String path, Handler h) {
		routes.put(norm(path), h);
	}

	/** Lower case, "//" collapsed, no trailing "/". */
	static String norm(String path) {
		String p = (path == null ? "/" : path).toLowerCase().replaceAll("/{2,}", "/");
		return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
	}

	/** The path without its first segment ("/fangli/user/data" -> "/user/data"); a request is routed on the
	 *  first of its path, the path without the first segment, without the first two... that has a route. */
	static String strip(String path) {
		int i = path.indexOf('/', 1);
		return i < 0 ? "/" : path.substring(i);
	}

	/**
	 * The paging rule of the app: the request's offset (0 first) is the page index, the reply's offset is that + 1
	 * (the app sends it back for the next page), hasmore tells whether rows follow. key is "offset" or "last".
	 */
	public static <T> List<T> page(Req r, List<T> rows, JsonObject out, int defSize, String key) {
		int page = Math.max(0, r.num(key, 0));
		int size = r.num("size", defSize);
		if (size <= 0) {
			size = defSize;
		}
		int from = (int) Math.min(rows.size(), (long) page * size), to = Math.min(rows.size(), from + size);
		out.addProperty(key, page + 1);
		out.addProperty("hasmore", to < rows.size());
		return new ArrayList<T>(rows.subList(from, to));
	}

	public static <T> List<T> page(Req r, List<T> rows, JsonObject out, int defSize) {
		return page(r, rows, out, defSize, "offset");
	}

	public static String sha1(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(Multipart.UTF8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user id of a "user" parameter "<id>-sha1(<id>20)"; null when absent or no known user. */
	private String caller(String user) throws Fail {
		if (user == null || user.isEmpty()) {
			return null;
		}
		int i = user.lastIndexOf('-');
		if (i <= 0 || !sha1(user.substring(0, i) + "20").equalsIgnoreCase(user.substring(i + 1))) {
			throw new Fail("用户校验失败", 401);
		}
		String id = user.substring(0, i);
		return store.user(id) != null ? id : null;
	}

	private void handle(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String full = norm(uri.getPath());
			String path = full;
			while (!routes.containsKey(path) && !path.startsWith("/file/") && !"/".equals(path)) {
				path = strip(path);
			}
			Req r = new Req(ex.getRequestMethod(), path);
			Multipart.parseQuery(uri.getRawQuery(), r.params);
			String user = r.params.get("user");
			byte[] body = Store.readAll(ex.getRequestBody());
			if (body.length > 0) {
				Multipart.parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, r.params, r.files);
			}
			if (r.path.startsWith("/file/")) {
				String name = uri.getPath().substring(uri.getPath().toLowerCase().lastIndexOf("/file/") + 6);
				byte[] data;
				synchronized (store) {
					data = store.file(name);
				}
				if (data == null) {
					send(ex, 404, "text/plain", "no such file".getBytes(Multipart.UTF8));
				} else {
					send(ex, 200, Store.contentType(name), data);
				}
				return;
			}
			Handler h = routes.get(path);
			if (h == null) {
				send(ex, 404, error("没有这个接口: " + full, 404));
				return;
			}
			JsonObject out = new JsonObject();
			synchronized (store) {
				r.caller = caller(user);
				h.handle(r, out);
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("ok", "true");
			reply.addProperty("servertime", System.currentTimeMillis() / 1000);
			for (Map.Entry<String, JsonElement> e : out.entrySet()) {
				reply.add(e.getKey(), e.getValue());
			}
			send(ex, 200, reply);
		} catch (Fail f) {
			send(ex, 200, error(f.getMessage(), f.code));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, error(String.valueOf(e), 500));
		} finally {
			ex.close();
		}
	}

	private static JsonObject error(String text, int code) {
		JsonObject o = new JsonObject();
		o.addProperty("ok", "false");
		o.addProperty("error", text);
		o.addProperty("errorid", code);
		o.addProperty("code", code);
		return o;
	}

	private static void send(HttpExchange ex, int status, JsonObject json) {
		send(ex, status, "application/json; charset=utf-8", json.toString().getBytes(Multipart.UTF8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		} catch (IOException e) {
			// the client went away
		}
	}

	/** Starts on the port (0 = any free one) of 127.0.0.1 and returns the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				Server.this.handle(ex);
			}
		});
		http.start();
		return port();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		relay.close();
		http.stop(0);
		pool.shutdownNow();
	}

	/** Runs the stand-in alone: java ... com.garbenor.standin.Server [port]; prints the port it listens on. */
	public static void main(String[] args) throws Exception {
		Server s = new Server();
		System.out.println(s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
		Thread.currentThread().join();
	}
}

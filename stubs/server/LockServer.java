package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the app maker's server, which can't be had: it answers every act= of the app's
 * net/*Service interfaces from its own data files in {@link #DATA} (games, news, wallpaper
 * categories, wallpapers) and the request's parameters, and serves the images they name from
 * DATA/images. The app reaches it through the http.proxyHost/http.proxyPort system properties
 * that {@link #start()} sets, so every host (api.lockapp.example, api.example, img.lockapp.example,
 * ...) lands here with an absolute request URI; only its path and query count.
 * Answers: {"status":"0", ...} on success, another status with a "msg" otherwise.
 */
public class LockServer implements HttpHandler {

	/** The data files, relative to the working directory (the project root, where Maven runs). */
	public static final String DATA = "stubs/server/data";

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer http;
	private final JsonArray games = read("games.json");
	private final JsonArray news = read("news.json");
	private final JsonArray categories = read("categories.json"); // "parent" marks a sub-category
	private final JsonArray wallpapers = read("wallpapers.json"); // newest first
	private final List<String> requests = new ArrayList<String>();
	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, List<String>> lockGames = new HashMap<String, List<String>>();

	private LockServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this);
		http.start();
	}

	/** Starts a server on 127.0.0.1 and points the JVM's HTTP proxy at it. */
	public static LockServer start() {
		try {
			LockServer server = new LockServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + server.getPort());
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Every request URI received, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** Registered users: userkey to the parameters of its game.user.set. */
	public synchronized Map<String, Map<String, String>> users() {
		return new LinkedHashMap<String, Map<String, String>>(users);
	}

	/** The game ids this user added to the lock screen, in order. */
	public synchronized List<String> lockGames(String userkey) {
		List<String> ids = lockGames.get(userkey);
		return ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		synchronized (this) {
			requests.add(uri.toString());
		}
		String path = uri.getPath() == null ? "" : uri.getPath();
		int code = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		if (path.startsWith("/action")) {
			body = gson.toJson(answer(query(uri.getRawQuery()))).getBytes("UTF-8");
		} else {
			File file = new File(DATA + "/images", path.substring(path.lastIndexOf('/') + 1));
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
				String name = file.getName();
				type = name.endsWith(".html") ? "text/html;charset=UTF-8" : name.endsWith(".png") ? "image/png" : "image/jpeg";
			} else {
				code = 404;
				body = "not found".getBytes("UTF-8");
				type = "text/plain";
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized JsonObject answer(Map<String, String> q) {
		String act = q.get("act");
		JsonObject result = new JsonObject();
		result.addProperty("status", "0");
		try {
			if ("bz.game.get".equals(act)) {
				List<JsonElement> list = new ArrayList<JsonElement>();
				if ("1".equals(q.get("is_unlock"))) {
					for (JsonElement game : games)
						if (flag(game, "unlock"))
							list.add(game);
					for (String id : lockGames(q.get("userkey")))
						if (!list.contains(find(games, "id", id)))
							list.add(find(games, "id", id));
				} else {
					String recommend = q.get("is_recommend");
					if (!"0".equals(recommend) && !"1".equals(recommend))
						throw new IllegalArgumentException("参数错误: is_recommend");
					for (JsonElement game : games)
						if (recommend.equals("0") || flag(game, "recommend"))
							list.add(game);
				}
				int size = number(q, "page_size", 1);
				result.add("data", page(list, (number(q, "page", 1) - 1) * size, size, null));
			} else if ("game.autoScroll.get".equals(act)) {
				result.add("data", news);
			} else if ("game.user.set".equals(act)) {
				users.put(text(q, "userkey"), q);
				result.addProperty("msg", "注册成功");
			} else if ("game.gameUserAdd.set".equals(act)) {
				String userkey = text(q, "userkey");
				String id = text(q, "game_id");
				if (find(games, "id", id) == null)
					throw new IllegalArgumentException("游戏不存在: " + id);
				if (!lockGames.containsKey(userkey))
					lockGames.put(userkey, new ArrayList<String>());
				if (!lockGames.get(userkey).contains(id))
					lockGames.get(userkey).add(id);
				result.addProperty("msg", "添加成功");
			} else if ("bz.wallpaper.newest.get".equals(act) || "bz.wallpaper.category.get".equals(act)) {
				String category = act.endsWith("newest.get") ? null : category(q, "category");
				List<JsonElement> list = new ArrayList<JsonElement>();
				for (JsonElement wallpaper : wallpapers)
					if (category == null || within(string(wallpaper, "category"), category))
						list.add(wallpaper);
				int size = number(q, "pagesize", 1);
				result.add("bizhi", page(list, number(q, "page", 0) * size, size, new String[] { "key", "src", "thumb" }));
			} else if ("bz.categoryAll.get".equals(act) || "bz.category.subset.get".equals(act)) {
				String parent = act.equals("bz.categoryAll.get") ? null : category(q, "categoryid");
				List<JsonElement> list = new ArrayList<JsonElement>();
				for (JsonElement item : categories)
					if (parent == null ? string(item, "parent") == null : parent.equals(string(item, "parent")))
						list.add(item);
				result.add("catalog", page(list, 0, list.size(), new String[] { "key", "name", "thumb", "is_subset" }));
			} else {
				throw new IllegalArgumentException("未知接口: " + act);
			}
		} catch (IllegalArgumentException e) {
			result = new JsonObject();
			result.addProperty("status", "1");
			result.addProperty("msg", e.getMessage());
		}
		return result;
	}

	/** size items from index from on, each cut down to the given fields (all when null). */
	private static JsonArray page(List<JsonElement> list, int from, int size, String[] fields) {
		JsonArray array = new JsonArray();
		for (int i = from; i < list.size() && i < from + size; i++) {
			JsonElement item = list.get(i);
			if (fields != null) {
				JsonObject cut = new JsonObject();
				for (String field : fields)
					cut.add(field, item.getAsJsonObject().get(field));
				item = cut;
			}
			array.add(item);
		}
		return array;
	}

	/** Whether category key is the category wanted or lies under it. */
	private boolean within(String key, String wanted) {
		while (key != null && !key.equals(wanted))
			key = string(find(categories, "key", key), "parent");
		return key != null;
	}

	private String category(Map<String, String> q, String name) {
		String key = text(q, name);
		if (find(categories, "key", key) == null)
			throw new IllegalArgumentException("分类不存在: " + key);
		return key;
	}

	private static JsonElement find(JsonArray array, String field, String value) {
		for (JsonElement item : array)
			if (value.equals(string(item, field)))
				return item;
		return null;
	}

	private static String string(JsonElement item, String field) {
		JsonElement value = item == null ? null : item.getAsJsonObject().get(field);
		return value == null ? null : value.getAsString();
	}

	private static boolean flag(JsonElement item, String field) {
		JsonElement value = item.getAsJsonObject().get(field);
		return value != null && value.getAsBoolean();
	}

	private static String text(Map<String, String> q, String name) {
		String value = q.get(name);
		if (value == null || value.length() == 0)
			throw new IllegalArgumentException("缺少参数: " + name);
		return value;
	}

	private static int number(Map<String, String> q, String name, int min) {
		try {
			int value = Integer.parseInt(text(q, name));
			if (value >= min)
				return value;
		} catch (NumberFormatException e) {
		}
		throw new IllegalArgumentException("参数错误: " + name);
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}

	private JsonArray read(String name) {
		try {
			Reader reader = new InputStreamReader(new FileInputStream(new File(DATA, name)), "UTF-8");
			try {
				return gson.fromJson(reader, JsonArray.class);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}

package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Replacement: the app's backend (spec/api.md). Answers every *.example host on 127.0.0.1:80 (http) and :443 (https):
 * the api hosts by route "/Controller/Action[/id]", the image hosts with a plain coloured PNG from images/ for any path, the OSS host
 * (oss-cn-hangzhou.aliyuncs.com) keeps what is PUT at /<bucket>/<key> and answers it to GET.
 * System properties: backend.keystore (PKCS12, password "changeit", default target/server.p12), backend.data (catalogue, default stubs/server/catalog.json).
 */
public class Backend {
	interface Route {
		Object run(Req r) throws Exception;
	}

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final Map<String, Route> ROUTES = new HashMap<>();
	private static boolean started;
	/** OSS 主机上的对象：路径 /<bucket>/<key> → 字节 */
	private static final Map<String, byte[]> OSS = new java.util.concurrent.ConcurrentHashMap<>();
	/** 经 http（未加密）请求过的路由 "controller/action" */
	private static final java.util.Set<String> PLAIN = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/** 启动服务器（每个 JVM 一次，再次调用立即返回） */
	public static synchronized void start() {
		if (started) return;
		try {
			Store.load();
			Catalog.routes(ROUTES);
			Account.routes(ROUTES);
			Trade.routes(ROUTES);
			Group.routes(ROUTES);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/server.p12"))) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			// 监听 hosts 文件给 api.shop.example 的地址（本机回环地址）
			java.net.InetAddress address = java.net.InetAddress.getByName("api.shop.example");
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", Backend::handle);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}));
			}
			// 在守护线程里启动，服务器的分发线程也成为守护线程，不阻止 JVM 退出
			Thread t = new Thread(() -> {
				http.start();
				https.start();
			});
			t.setDaemon(true);
			t.start();
			t.join();
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("backend start failed", e);
		}
	}

	/** 测试钩子：清空全部状态并重新读取目录 */
	public static void reset() {
		synchronized (Store.class) {
			try {
				Store.load();
				OSS.clear();
				PLAIN.clear();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** 测试钩子：订单已付款（PayStatus 1, OrderStatus 12）；未付款且未取消时为 true */
	public static boolean markPaid(String orderNumber) {
		synchronized (Store.class) {
			return Trade.pay(Store.order(orderNumber));
		}
	}

	/** 测试钩子：已付款订单发货（OrderStatus 4），返回运单号；不能发货时为 null */
	public static String markSent(String orderNumber) {
		synchronized (Store.class) {
			return Trade.send(Store.order(orderNumber));
		}
	}

	// 测试读取返回 JSON 文本（不是 Gson 对象），测试在 Robolectric 沙箱里用自己的 Gson 解析，不受类加载器影响

	/** 测试读取：顾客（按手机号）及其 Cart、Orders、Addresses、Favorites、Coupons、Messages、Teams、Feedback、Notices；没有时为 null */
	public static String customer(String mobile) {
		synchronized (Store.class) {
			JsonObject c = Store.snapshot(mobile);
			return c == null ? null : GSON.toJson(c);
		}
	}

	/** 测试读取：订单详情（api.md 6.4 的形状）；没有时为 null */
	public static String order(String orderNumber) {
		synchronized (Store.class) {
			JsonObject o = Store.order(orderNumber);
			return o == null ? null : GSON.toJson(Trade.detail(o));
		}
	}

	/** 测试读取：服务器最后一次发给该手机号的验证码（代替短信）；没有时为 null */
	public static String verifyCode(String mobile) {
		synchronized (Store.class) {
			JsonObject c = Store.codes.get(mobile);
			return c == null ? null : Store.s(c, "code");
		}
	}

	/** 测试读取：自上次 reset() 起该路由（如 "Customer/Login"）是否经 http 未加密请求过 */
	public static boolean overHttp(String route) {
		return PLAIN.contains(route.toLowerCase());
	}

	/** 测试钩子：/Version/Android 答的版本号（默认是目录里的 "1.0"，reset() 恢复） */
	public static void setVersion(String version) {
		synchronized (Store.class) {
			Store.cat.getAsJsonObject("Version").addProperty("Version", version);
		}
	}

	private static void handle(HttpExchange x) {
		try {
			String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
			if (host.startsWith("image") || host.startsWith("img.")) {
				send(x, 200, "image/png", image(x.getRequestURI().getPath()));
				return;
			}
			if (host.startsWith("oss-")) {
				// 阿里云 OSS：PUT 保存对象，GET 取回
				String key = x.getRequestURI().getPath();
				// PUT stores the body under the path without checking any signature and answers
				// with no headers or body. A GET for an unknown key gets a bare 404 with no body,
				// whereas Alibaba Cloud OSS answers a missing object with a NoSuchKey XML error
				// document and sends an ETag on a successful PUT.
				if ("PUT".equals(x.getRequestMethod())) {
					OSS.put(key, x.getRequestBody().readAllBytes());
					send(x, 200, null, null);
				} else if (OSS.containsKey(key)) send(x, 200, "application/octet-stream", OSS.get(key));
				else send(x, 404, null, null);
				System.out.println("[backend] " + x.getRequestMethod() + " " + host + key);
				return;
			}
			String[] seg = Arrays.stream(x.getRequestURI().getPath().split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
			Route route = seg.length < 2 || seg.length > 3 ? null : ROUTES.get((seg[0] + "/" + seg[1]).toLowerCase());
			if (route == null) {
				send(x, 404, "application/json", "{}".getBytes(UTF_8));
				return;
			}
			if (!(x instanceof com.sun.net.httpserver.HttpsExchange)) PLAIN.add((seg[0] + "/" + seg[1]).toLowerCase());
			Req r = new Req(seg.length == 3 ? seg[2] : "", x);
			Object out;
			synchronized (Store.class) {
				out = route.run(r);
			}
			System.out.println("[backend] " + x.getRequestMethod() + " " + host + x.getRequestURI() + " " + r.p + (r.arr == null ? "" : r.arr));
			if (out instanceof Integer) send(x, (Integer) out, null, null);
			else if (out instanceof byte[]) send(x, 200, "application/vnd.android.package-archive", (byte[]) out);
			else if (out instanceof String) send(x, 200, "text/html; charset=utf-8", ((String) out).getBytes(UTF_8));
			else send(x, 200, "application/json; charset=utf-8", GSON.toJson((JsonElement) out).getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(x, 500, "application/json", "{}".getBytes(UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			x.close();
		}
	}

	/** 图片主机的占位图（目录旁的 images/）：国旗、分类图标、横幅和广告各一张纯色 PNG，其余都是商品图 */
	private static byte[] image(String path) throws Exception {
		String name = path.contains("/flag/") ? "flag" : path.contains("icon") ? "icon" : path.contains("banner") || path.contains("/ad/") ? "banner" : "photo";
		return Files.readAllBytes(Path.of(System.getProperty("backend.data", "stubs/server/catalog.json")).resolveSibling("images/" + name + ".png"));
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws Exception {
		if (type != null) x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) x.getResponseBody().write(body);
	}

	/** 一个请求：路径末尾的 id，查询串 + 表单或 JSON 对象的字段（p），或 JSON 数组正文（arr） */
	static class Req {
		final String id;
		final JsonObject p = new JsonObject();
		JsonArray arr;

		Req(String id, HttpExchange x) throws Exception {
			this.id = id;
			form(x.getRequestURI().getRawQuery());
			String body = new String(x.getRequestBody().readAllBytes(), UTF_8).trim();
			if (body.startsWith("{")) JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
			else if (body.startsWith("[")) arr = JsonParser.parseString(body).getAsJsonArray();
			else form(body);
		}

		private void form(String s) {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.addProperty(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}

		int idInt() {
			try {
				return Integer.parseInt(id);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		boolean has(String k) {
			return p.has(k) && !p.get(k).isJsonNull();
		}

		String s(String k) {
			JsonElement e = p.get(k);
			return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
		}

		int i(String k, int def) {
			try {
				return (int) Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		boolean b(String k) {
			return "true".equalsIgnoreCase(s(k));
		}

		/** 字段里的 JSON 数组（表单字段 "Json" 是 JSON 文本） */
		JsonArray list(String k) {
			JsonElement e = p.get(k);
			if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
			return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
		}
	}
}

package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

/** 服务器状态：目录（catalog.json，时间 "+48h"/"-240h" 相对于读取时刻）与内存中的顾客、购物车、订单等。键以 "_" 开头的字段只在服务器内部 */
class Store {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	static final String API = "http://api.shop.example/";
	static final Random RND = new Random();
	static JsonObject cat;
	static final Map<Integer, JsonObject> areas = new HashMap<>(), origins = new LinkedHashMap<>(), goods = new LinkedHashMap<>(), prices = new HashMap<>(),
			customers = new LinkedHashMap<>(), gbItems = new LinkedHashMap<>();
	static final Map<String, JsonObject> shelves = new HashMap<>(), codes = new HashMap<>();
	static final Map<Integer, Map<Integer, Integer>> carts = new HashMap<>();
	static final Map<Integer, List<Integer>> favs = new HashMap<>();
	static final Set<String> subs = new HashSet<>();
	static final List<JsonObject> cats = new ArrayList<>(), acats = new ArrayList<>(), articles = new ArrayList<>(), sessions = new ArrayList<>(),
			addresses = new ArrayList<>(), orders = new ArrayList<>(), coupons = new ArrayList<>(), notes = new ArrayList<>(), feedback = new ArrayList<>(),
			teams = new ArrayList<>();
	static final Map<String, JsonArray> routes = new HashMap<>();
	static int ids, orderSeq;
	static LocalDateTime base;

	static void load() throws Exception {
		for (Map<?, ?> m : List.of(areas, origins, goods, prices, customers, gbItems, shelves, codes, carts, favs, routes)) m.clear();
		for (List<?> l : List.of(cats, acats, articles, sessions, addresses, orders, coupons, notes, feedback, teams)) l.clear();
		subs.clear();
		ids = 100;
		orderSeq = 0;
		cat = JsonParser.parseString(Files.readString(Path.of(System.getProperty("backend.data", "stubs/server/catalog.json")), UTF_8)).getAsJsonObject();
		base = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
		times(cat, base);
		for (JsonElement e : cat.getAsJsonArray("Areas")) {
			JsonArray a = e.getAsJsonArray();
			areas.put(a.get(0).getAsInt(), obj("AreaId", a.get(0).getAsInt(), "AreaName", a.get(1).getAsString(), "_parent", a.get(2).getAsInt()));
		}
		for (JsonObject o : list(cat, "Origins")) origins.put(i(o, "OriginId"), put(o, "FlagPath", "http://image.shop.example/flag/" + s(o, "Flag") + ".png"));
		for (JsonObject c : list(cat, "Categories")) {
			int id = i(c, "CategoryId");
			cats.add(put(c, "CategoryCode", "c" + id, "Level", i(c, "ParentID") == 0 ? 1 : 2, "Rank", cats.size() + 1, "IsEnabled", true,
					"IconImagePath", "naruko/cat/" + id + "/icon.png", "RegularImagePath", "naruko/cat/" + id + "/reg.jpg", "ImagePath", "naruko/cat/" + id + "/img.jpg"));
		}
		for (JsonObject g : list(cat, "Goods")) {
			int id = i(g, "GoodsInfoId");
			String dir = "naruko/goods/" + id + "/", url = API + "Html/Goods/" + s(g, "GoodsNumber");
			JsonObject o = origins.get(i(g, "OriginId")), price = obj("GoodsPriceId", id + 200, "PriceLabel", "悦购价", "PriceCode", "P" + (id + 200), "PriceType", 1,
					"Price", d(g, "Price"), "UpperBound", i(g, "UpperBound"), "Point", 0, "MaxQty", 0, "StartTime", s(g, "StartTime"), "EndTime", s(g, "EndTime"), "GroupBuyingItemId", 0);
			JsonArray images = new JsonArray(), desc = new JsonArray();
			for (int n = 1; n <= 3; n++) images.add(obj("ImagePath", dir + n + ".jpg"));
			desc.add(obj("Description", "图文", "DescUrl", url + "?Part=1"));
			desc.add(obj("Description", "参数", "DescUrl", url + "?Part=2"));
			g.remove("Price");
			g.remove("UpperBound");
			put(g, "BrandName", s(brand(i(g, "BrandId")), "BrandName"), "OriginName", s(o, "OriginName"), "FlagPath", s(o, "FlagPath"), "BannerImagePath", dir + "banner.jpg",
					"MarketPrice", d(g, "MarketPrice"), "TaxFee", d(g, "TaxFee"), "Cost", Math.round(d(price, "Price") * 60) / 100.0, "BrowseCount", 0, "SoldCount", 0,
					"IsSetNotify", false, "Rank", goods.size() + 1, "GoodsType", 1, "ComposeType", 0, "CreateTime", s(g, "StartTime"), "Status", g.has("Status") ? i(g, "Status") : 1,
					"Description", "<p>" + s(g, "GoodsName") + "：" + s(g, "Slogan") + "</p>", "DetailUrl", url, "GoodsPrice", price, "GoodsImageList", images, "GoodsDescriptionList", desc);
			goods.put(id, g);
			prices.put(id + 200, g);
		}
		for (JsonObject sh : list(cat, "Shelves")) shelves.put(s(sh, "ShelfCode"), sh);
		for (JsonObject c : list(cat, "ArticleCategories")) acats.add(put(c, "Level", c.has("Parent") ? 2 : 1, "ImagePath", "naruko/acat/" + i(c, "ArticleCategoryID") + ".jpg"));
		for (JsonObject a : list(cat, "Articles")) articles.add(put(a, "ImagePath", "naruko/article/" + i(a, "ArticleId") + ".jpg",
				"OriginName", a.has("OriginId") ? s(origins.get(i(a, "OriginId")), "OriginName") : null, "DetailUrl", API + "Html/Article/" + i(a, "ArticleId")));
		for (JsonObject ag : list(cat, "AdGroups")) put(ag, "IsEnabled", true, "ImageList", adImages(ag.getAsJsonArray("Images")));
		for (JsonObject t : list(cat, "Topics")) put(t, "IsEnabled", true, "CreateTime", s(t, "StartTime"), "AdImageList", adImages(t.getAsJsonArray("Ads")));
		for (JsonObject ses : list(cat, "GroupBuying")) {
			sessions.add(ses);
			for (JsonObject it : list(ses, "Items")) {
				int id = i(it, "GroupBuyingItemId");
				JsonObject g = goods.get(i(it, "GoodsInfoId"));
				String dir = "naruko/gb/" + id + "/";
				JsonArray images = new JsonArray();
				for (int n = 1; n <= 3; n++) images.add(obj("ImagePath", dir + n + ".jpg"));
				gbItems.put(id, put(it, "GoodsName", s(g, "GoodsName"), "Slogan", s(g, "Slogan"), "BrandName", s(g, "BrandName"), "OriginName", s(g, "OriginName"),
						"FlagPath", s(g, "FlagPath"), "MarketPrice", d(g, "MarketPrice"), "Price", d(it, "Price"), "ImagePath", dir + "1.jpg", "BannerImagePath", dir + "banner.jpg",
						"GoodsImageList", images, "Description", "<p>" + it.get("HeadCount") + "人成团，每人限购1件</p>", "DescUrl", API + "Html/GroupBuying/" + id,
						"DetailUrl", API + "Html/GroupBuying/" + id, "StartTime", s(ses, "StartTime"), "EndTime", s(ses, "EndTime"), "Weight", i(g, "Weight"), "TaxFee", d(g, "TaxFee")));
			}
		}
		for (JsonObject sd : list(cat, "Seed")) seed(sd);
	}

	private static void seed(JsonObject sd) throws Exception {
		JsonObject c = Account.register(s(sd, "Mobile"), s(sd, "Password"), "");
		int cid = i(c, "CustomerId");
		put(c, "NickName", s(sd, "NickName"));
		for (JsonObject a : list(sd, "Addresses")) Account.saveAddress(cid, a, null);
		for (JsonElement code : array(sd, "Coupons"))
			for (JsonObject cp : list(cat, "Coupons"))
				if (s(cp, "CouponCode").equals(code.getAsString())) coupons.add(put(cp.deepCopy(), "OrderInfoId", null, "_cid", cid));
		for (JsonElement g : array(sd, "Favorites")) favs.computeIfAbsent(cid, k -> new ArrayList<>()).add(g.getAsInt());
		for (JsonObject m : list(sd, "Messages")) Account.notify(cid, s(m, "Title"), s(m, "NotifyTypeStr"), s(m, "Content"), s(m, "CreateTime"));
		for (JsonObject o : list(sd, "Orders")) {
			JsonArray lines = new JsonArray();
			for (JsonElement l : array(o, "Lines")) lines.add(obj("GoodsPriceId", l.getAsJsonArray().get(0).getAsInt(), "Quantity", l.getAsJsonArray().get(1).getAsInt()));
			JsonObject order = order(s(Trade.create(c, lines, "", i(defaultAddress(cid), "DeliveryAddressId"), 20, ""), "OrderNumber"));
			if (o.has("Paid")) Trade.pay(order);
			if (o.has("Sent")) Trade.send(order);
			if (o.has("Received")) Trade.receive(order);
		}
		for (JsonElement t : array(sd, "Teams")) Group.create(c, gbItems.get(t.getAsJsonArray().get(0).getAsInt()), t.getAsJsonArray().get(1).getAsString());
	}

	private static JsonElement times(JsonElement e, LocalDateTime base) {
		if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(m -> m.setValue(times(m.getValue(), base)));
		else if (e.isJsonArray()) for (int n = 0; n < e.getAsJsonArray().size(); n++) e.getAsJsonArray().set(n, times(e.getAsJsonArray().get(n), base));
		else if (e.isJsonPrimitive() && e.getAsString().matches("[+-]\\d+h")) return new JsonPrimitive(base.plusHours(Long.parseLong(e.getAsString().replace("h", ""))).format(TIME));
		return e;
	}

	private static JsonArray adImages(JsonArray in) {
		JsonArray out = new JsonArray();
		for (JsonElement e : in) {
			JsonObject im = e.getAsJsonObject();
			int id = i(im, "AdImageId");
			out.add(put(obj("Subtitle", "", "AdRegularPath", "naruko/ad/" + id + ".jpg", "AdRegularSize", "750x300", "AdSmallPath", "naruko/ad/" + id + "_s.jpg",
					"AdSmallSize", "375x150", "TargetCode", "", "TargetUrl", "", "IsEnabled", true, "Rank", out.size() + 1, "CreateTime", base.format(TIME),
					"StartTime", base.format(TIME), "EndTime", base.plusYears(1).format(TIME)), im));
		}
		return out;
	}

	// ---- JSON 小工具 ----

	static JsonObject put(JsonObject o, Object... kv) {
		for (int n = 0; n < kv.length; n += 2)
			o.add((String) kv[n], kv[n + 1] instanceof JsonElement ? (JsonElement) kv[n + 1] : Backend.GSON.toJsonTree(kv[n + 1]));
		return o;
	}

	/** 把 from 的字段加到 o 上（覆盖） */
	static JsonObject put(JsonObject o, JsonObject from) {
		from.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		return o;
	}

	static JsonObject obj(Object... kv) {
		return put(new JsonObject(), kv);
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int i(JsonObject o, String k) {
		return (int) d(o, k);
	}

	static double d(JsonObject o, String k) {
		try {
			return Double.parseDouble(s(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean b(JsonObject o, String k) {
		return "true".equalsIgnoreCase(s(o, k));
	}

	static JsonArray array(JsonObject o, String k) {
		return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
	}

	static List<JsonObject> list(JsonObject o, String k) {
		List<JsonObject> l = new ArrayList<>();
		array(o, k).forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	static JsonArray arr(List<? extends JsonElement> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	/** 对外的副本：去掉 "_" 开头的内部字段 */
	static JsonObject pub(JsonObject o) {
		JsonObject c = new JsonObject();
		o.entrySet().stream().filter(e -> !e.getKey().startsWith("_")).forEach(e -> c.add(e.getKey(), e.getValue().deepCopy()));
		return c;
	}

	static JsonObject ok() {
		return obj("IsSuccess", true, "ErrorMessage", "");
	}

	static JsonObject fail(String message) {
		return obj("IsSuccess", false, "ErrorMessage", message);
	}

	/** 分页 {"TotalCount","List"}：Page 从 1 开始，PageSize 默认 10 */
	static JsonObject page(List<? extends JsonElement> all, Backend.Req r) {
		int size = r.i("PageSize", 10) > 0 ? r.i("PageSize", 10) : 10, from = (Math.max(1, r.i("Page", 1)) - 1) * size;
		return obj("TotalCount", all.size(), "List", arr(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String later(long minutes) {
		return LocalDateTime.now().plusMinutes(minutes).format(TIME);
	}

	static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String hash(String password) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-256").digest(("herbuy101:" + password).getBytes(UTF_8))) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	// ---- 查找 ----

	static JsonObject brand(int id) {
		for (JsonObject b : list(cat, "Brands")) if (i(b, "BrandId") == id) return b;
		return null;
	}

	/** 路径或正文里的顾客 id 对应的顾客；没有时为 null */
	static JsonObject cust(String id) {
		try {
			return customers.get((int) Double.parseDouble(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static JsonObject byMobile(String mobile) {
		for (JsonObject c : customers.values()) if (s(c, "RegMobile").equals(mobile)) return c;
		return null;
	}

	static JsonObject order(String number) {
		for (JsonObject o : orders) if (s(o, "OrderNumber").equals(number)) return o;
		return null;
	}

	static JsonObject defaultAddress(int cid) {
		for (JsonObject a : addresses) if (i(a, "_cid") == cid && b(a, "IsDefault")) return a;
		return null;
	}

	/** 现在是否在 [StartTime, EndTime) 之内 */
	static boolean running(JsonObject o) {
		String now = now();
		return s(o, "StartTime").compareTo(now) <= 0 && now.compareTo(s(o, "EndTime")) < 0;
	}

	/** 商品列表项（api.md 1.3），IsSetNotify 按顾客计算 */
	static JsonObject goodsOut(JsonObject g, int cid) {
		return put(pub(g), "IsSetNotify", subs.contains("goods:" + cid + ":" + s(g, "GoodsNumber")));
	}

	/** 测试读取用的快照（Feedback：该顾客的客服留言与意见反馈；Notices：开售提醒） */
	static JsonObject snapshot(String mobile) {
		JsonObject c = byMobile(mobile);
		if (c == null) return null;
		int cid = i(c, "CustomerId");
		JsonArray cart = new JsonArray(), fav = new JsonArray(), ord = new JsonArray(), addr = new JsonArray(), cps = new JsonArray(), msg = new JsonArray(), tms = new JsonArray(), fb = new JsonArray();
		carts.getOrDefault(cid, Map.of()).forEach((p, q) -> cart.add(Trade.cartItem(p, q)));
		favs.getOrDefault(cid, List.of()).forEach(fav::add);
		for (JsonObject o : orders) if (i(o, "_cid") == cid) ord.add(Trade.detail(o));
		for (JsonObject a : addresses) if (i(a, "_cid") == cid) addr.add(pub(a));
		for (JsonObject cp : coupons) if (i(cp, "_cid") == cid) cps.add(pub(cp));
		for (JsonObject n : notes) if (i(n, "_cid") == cid) msg.add(pub(n));
		for (JsonObject t : teams) if (Group.member(t, cid) != null) tms.add(Group.teamOut(t, cid));
		for (JsonObject f : feedback) if (i(f, "CustomerId") == cid) fb.add(f);
		// 开售提醒：goods:商品编号 / gb:抱团商品Id
		JsonArray ntc = new JsonArray();
		for (String k : subs) if (k.split(":")[1].equals(String.valueOf(cid))) ntc.add(k.replace(":" + cid + ":", ":"));
		return obj("Customer", Account.customerOut(c), "RegistrationId", s(c, "_registrationId"), "Cart", cart, "Orders", ord,
				"Addresses", addr, "Favorites", fav, "Coupons", cps, "Messages", msg, "Teams", tms, "Feedback", fb, "Notices", ntc);
	}
}

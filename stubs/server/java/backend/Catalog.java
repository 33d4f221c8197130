/*
 * Registers catalog routes in the given map. Each route is a lambda that reads request fields and
 * answers from the static collections imported from Store: categories, goods, shelves, favorites,
 * articles, topics and ad groups. Goods lists go through search or out and then page, and the html
 * routes wrap text in a minimal page or return 404.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static backend.Store.*;

/** 目录：分类、品牌、产地、商品列表与详情、收藏、即将开售、文章、专题、广告、版本 (api.md 4, 7.6, 7.16-7.22) */
class Catalog {
	static void routes(Map<String, Backend.Route> m) {
		m.put("category/getlist", r -> {
			List<JsonObject> l = cats.stream().filter(c -> i(c, "Level") == r.i("Level", 1)).collect(Collectors.toList());
			return obj("TotalCount", l.size(), "List", arr(l));
		});
		m.put("category/getall", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject c : cats)
				if (i(c, "Level") == 1)
					out.add(put(c.deepCopy(), "SubCategoryList", arr(cats.stream().filter(s -> i(s, "ParentID") == i(c, "CategoryId"))
							.map(s -> put(s.deepCopy(), "SubCategoryList", new JsonArray())).collect(Collectors.toList()))));
			return out;
		});
		m.put("brand/getlist", r -> obj("TotalCount", array(cat, "Brands").size(), "List", array(cat, "Brands")));
		m.put("origin/getlist", r -> arr(origins.values().stream().map(o -> obj("OriginId", i(o, "OriginId"), "OriginName", s(o, "OriginName"))).collect(Collectors.toList())));
		m.put("goods/getlistbyshelf", r -> {
			JsonObject sh = shelves.get(r.s("ShelfCode"));
			if (sh == null) return obj("TotalCount", 0, "Shelf", null, "List", new JsonArray());
			List<JsonObject> l = new ArrayList<>();
			for (var id : array(sh, "Goods")) if (i(goods.get(id.getAsInt()), "Status") == 1) l.add(goods.get(id.getAsInt()));
			if (r.i("OrderBy", 1) == 3) l.sort(Comparator.comparing((JsonObject g) -> s(g, "CreateTime")).reversed());
			return put(page(out(l, r), r), "Shelf", obj("ShelfId", i(sh, "ShelfId"), "ShelfCode", s(sh, "ShelfCode"), "ShelfName", s(sh, "ShelfName"), "AdGroupId", 0, "BrandId", 0, "CategoryId", 0));
		});
		m.put("goods/getlist", r -> {
			String k = r.s("Keyword").toLowerCase();
			return search(r, g -> (s(g, "GoodsName") + " " + s(g, "BrandName") + " " + s(g, "Keywords")).toLowerCase().contains(k));
		});
		m.put("goods/getlistbycategory", r -> {
			int c = r.i("CategoryId", 0);
			return search(r, g -> inCategory(g, c));
		});
		m.put("goods/getlistbybrand", r -> search(r, g -> i(g, "BrandId") == r.i("BrandId", 0)));
		m.put("goods/getcategorywithgoods", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject c : cats) {
				if (i(c, "Level") != 1) continue;
				JsonArray gl = new JsonArray();
				for (JsonObject g : goods.values()) {
					if (gl.size() < 4 && i(g, "Status") == 1 && running(g) && inCategory(g, i(c, "CategoryId"))) {
						JsonObject o = goodsOut(g, 0), p = o.getAsJsonObject("GoodsPrice");
						put(p, "Id", i(p, "GoodsPriceId"), "GoodsInfoID", i(g, "GoodsInfoId"), "OldGoodsPriceID", null, "CreateTime", s(g, "CreateTime"), "IsEnabled", true);
						gl.add(o);
					}
				}
				out.add(obj("CategoryId", i(c, "CategoryId"), "CategoryName", s(c, "CategoryName"), "CategoryCode", s(c, "CategoryCode"),
						"RegularImagePath", s(c, "RegularImagePath"), "IconImagePath", s(c, "IconImagePath"), "GoodsList", gl));
			}
			return out;
		});
		m.put("goods/getbygoodsnumber", r -> {
			JsonObject g = null;
			for (JsonObject x : goods.values()) if (s(x, "GoodsNumber").equalsIgnoreCase(r.s("GoodsNumber"))) g = x;
			if (g == null) return fail("商品不存在");
			put(g, "BrowseCount", i(g, "BrowseCount") + 1);
			int cid = r.i("CustomerId", 0);
			return put(goodsOut(g, cid), "IsFavorite", favs.getOrDefault(cid, List.of()).contains(i(g, "GoodsInfoId")), "IsSuccess", true, "ErrorMessage", "");
		});
		m.put("goods/getcomingsoonlist", r -> {
			String now = now();
			List<JsonObject> l = goods.values().stream().filter(g -> i(g, "Status") == 1 && s(g, "StartTime").compareTo(now) > 0)
					.sorted(Comparator.comparing(g -> s(g, "StartTime"))).collect(Collectors.toList());
			return page(out(l, r), r);
		});
		m.put("goods/addfavorite", r -> favorite(r, true));
		m.put("goods/removefavorite", r -> favorite(r, false));
		m.put("goods/getfavoritelist", r -> {
			JsonObject c = cust(r.id);
			if (c == null) return fail("用户不存在");
			List<JsonObject> l = new ArrayList<>();
			for (int id : favs.getOrDefault(i(c, "CustomerId"), List.of())) l.add(0, goods.get(id));
			return page(out(l, r), r);
		});
		m.put("notify/addgoodsonsale", r -> onSale(r, true));
		m.put("notify/cancelgoodsonsale", r -> onSale(r, false));
		m.put("article/getlist", r -> {
			String code = r.s("CategoryCode");
			int origin = r.i("OriginId", -1);
			List<JsonObject> l = articles.stream().filter(a -> inCategory(s(a, "CategoryCode"), code) && (origin <= 0 || i(a, "OriginId") == origin))
					.sorted(Comparator.comparing((JsonObject a) -> s(a, "PublishTime")).reversed()).map(Store::pub).collect(Collectors.toList());
			return page(l, r);
		});
		m.put("article/getsubcategorylist", r -> obj("List", arr(children(r.s("CategoryCode")))));
		m.put("article/getcategorylist", r -> {
			List<JsonObject> l = children(r.s("CategoryCode"));
			l.forEach(c -> put(c, "ArticleCount", articles.stream().filter(a -> inCategory(s(a, "CategoryCode"), s(c, "CategoryCode"))).count()));
			return arr(l);
		});
		m.put("topic/getlist", r -> {
			JsonArray l = new JsonArray();
			for (JsonObject t : topics())
				l.add(obj("TopicName", s(t, "TopicName"), "ImagePath", "http://image.shop.example/naruko/topic/" + (l.size() + 1) + ".jpg", "StartTime", s(t, "StartTime"),
						"EndTime", s(t, "EndTime"), "IsEnabled", true, "CreateTime", s(t, "CreateTime"), "Rank", i(t, "Rank")));
			return obj("Title", s(cat.getAsJsonObject("Config"), "TopicTitle"), "List", l);
		});
		m.put("topic/gettopic", r -> {
			List<JsonObject> l = topics();
			int n = r.idInt();
			if (n < 1 || n > l.size()) return fail("专题不存在");
			JsonObject t = l.get(n - 1);
			JsonArray sl = new JsonArray();
			for (var code : array(t, "Shelves")) {
				JsonObject sh = shelves.get(code.getAsString());
				List<JsonObject> gl = new ArrayList<>();
				for (var id : array(sh, "Goods")) if (i(goods.get(id.getAsInt()), "Status") == 1) gl.add(goodsOut(goods.get(id.getAsInt()), 0));
				sl.add(obj("ShelfCode", s(sh, "ShelfCode"), "ShelfName", s(sh, "ShelfName"), "GoodsList", arr(gl)));
			}
			return obj("TopicName", s(t, "TopicName"), "ImagePath", "http://image.shop.example/naruko/topic/" + n + ".jpg", "StartTime", s(t, "StartTime"), "EndTime", s(t, "EndTime"),
					"IsEnabled", true, "CreateTime", s(t, "CreateTime"), "Rank", i(t, "Rank"), "AdImageList", enabled(t.getAsJsonArray("AdImageList")), "ShelfList", sl);
		});
		m.put("ad/getadgroupbycode", r -> {
			for (JsonObject g : list(cat, "AdGroups"))
				if (s(g, "AdCode").equals(r.s("Code"))) {
					JsonObject o = pub(g);
					o.remove("Images");
					return put(o, "ImageList", enabled(g.getAsJsonArray("ImageList")));
				}
			return obj("AdCode", r.s("Code"), "IsEnabled", false, "ImageList", new JsonArray());
		});
		m.put("version/android", r -> pub(cat.getAsJsonObject("Version")));
		m.put("version/apk", r -> ("not an apk of com.belmebex.herbuy101, version " + s(cat.getAsJsonObject("Version"), "Version")).getBytes());
		m.put("html/goods", r -> {
			JsonObject g = null;
			for (JsonObject x : goods.values()) if (s(x, "GoodsNumber").equals(r.id)) g = x;
			if (g == null) return 404;
			return html(s(g, "GoodsName"), r.i("Part", 1) == 2 ? "<p>品牌：" + s(g, "BrandName") + "</p><p>产地：" + s(g, "OriginName") + "</p><p>重量：" + i(g, "Weight") + "g</p>"
					: s(g, "Description"));
		});
		m.put("html/article", r -> {
			for (JsonObject a : articles)
				if (String.valueOf(i(a, "ArticleId")).equals(r.id)) return html(s(a, "Title"), "<p>" + s(a, "Description") + "</p><p>" + s(a, "SourceName") + " " + s(a, "PublishTime").replace("T", " ") + "</p>");
			return 404;
		});
	}

	/** 商品搜索（4.6-4.8）：Status 有值时只要该状态；OrderBy 3 = 最新，其它 = Rank */
	private static JsonObject search(Backend.Req r, Predicate<JsonObject> match) {
		List<JsonObject> l = goods.values().stream().filter(g -> match.test(g) && (!r.has("Status") || i(g, "Status") == r.i("Status", 1))).collect(Collectors.toList());
		l.sort(r.i("OrderBy", 1) == 3 ? Comparator.comparing((JsonObject g) -> s(g, "CreateTime")).reversed() : Comparator.comparing(g -> i(g, "Rank")));
		return page(out(l, r), r);
	}

	private static List<JsonObject> out(List<JsonObject> l, Backend.Req r) {
		int cid = r.i("CustomerId", 0);
		return l.stream().map(g -> goodsOut(g, cid)).collect(Collectors.toList());
	}

	private static JsonObject favorite(Backend.Req r, boolean add) {
		JsonObject c = cust(r.id.isEmpty() ? r.s("CustomerId") : r.id), g = goods.get(r.i("GoodsInfoId", 0));
		if (c == null) return fail("请先登录");
		if (g == null) return fail("商品不存在");
		List<Integer> l = favs.computeIfAbsent(i(c, "CustomerId"), k -> new ArrayList<>());
		l.remove((Integer) i(g, "GoodsInfoId"));
		if (add) l.add(i(g, "GoodsInfoId"));
		return ok();
	}

	private static JsonObject onSale(Backend.Req r, boolean add) {
		JsonObject c = cust(r.s("CustomerId"));
		if (c == null) return fail("请先登录");
		if (goods.values().stream().noneMatch(g -> s(g, "GoodsNumber").equals(r.id))) return fail("商品不存在");
		String key = "goods:" + i(c, "CustomerId") + ":" + r.id;
		if (add) subs.add(key);
		else subs.remove(key);
		return ok();
	}

	/** 商品属于该分类或其子分类 */
	private static boolean inCategory(JsonObject g, int c) {
		return i(g, "CategoryId") == c || cats.stream().anyMatch(x -> i(x, "CategoryId") == i(g, "CategoryId") && i(x, "ParentID") == c);
	}

	/** 文章分类 code 是 parent 本身或其子分类 */
	private static boolean inCategory(String code, String parent) {
		return code.equals(parent) || acats.stream().anyMatch(c -> s(c, "CategoryCode").equals(code) && s(c, "Parent").equals(parent));
	}

	private static List<JsonObject> children(String code) {
		return acats.stream().filter(c -> s(c, "Parent").equals(code)).map(Store::pub).collect(Collectors.toList());
	}

	private static List<JsonObject> topics() {
		return list(cat, "Topics").stream().filter(t -> b(t, "IsEnabled")).sorted(Comparator.comparing(t -> i(t, "Rank"))).collect(Collectors.toList());
	}

	private static JsonArray enabled(JsonArray images) {
		JsonArray a = new JsonArray();
		images.forEach(e -> {
			if (b(e.getAsJsonObject(), "IsEnabled")) a.add(e.deepCopy());
		});
		return a;
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}
}

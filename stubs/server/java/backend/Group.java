package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import static backend.Store.*;

/**
 * 我要抱团 (api.md 7.7-7.15)：团队人数达到 HeadCount 即成团。成员 TeamStatus：10 已参团，20 已成团可下单，30 已下单，0 订单已取消。
 * 每位顾客对同一抱团商品只能有一个有效的团。
 */
class Group {
	static void routes(Map<String, Backend.Route> m) {
		m.put("groupbuying/getinfo", r -> {
			int cid = r.i("CustomerId", 0);
			String now = now();
			JsonObject current = null, next = null;
			for (JsonObject ses : sessions) {
				if (running(ses)) current = ses;
				else if (s(ses, "StartTime").compareTo(now) > 0 && (next == null || s(ses, "StartTime").compareTo(s(next, "StartTime")) < 0)) next = ses;
			}
			return obj("Current", session(current, cid), "Next", session(next, cid));
		});
		m.put("groupbuying/getitem", r -> {
			JsonObject it = gbItems.get(r.idInt());
			if (it == null) return fail("活动不存在");
			int cid = r.i("CustomerId", 0);
			JsonObject created = new JsonObject(), joined = new JsonObject();
			for (JsonObject t : teams) {
				JsonObject me = member(t, cid);
				if (me == null || i(t, "GroupBuyingItemId") != i(it, "GroupBuyingItemId")) continue;
				JsonObject info = obj("TeamStatus", i(me, "TeamStatus"), "TeamCode", s(t, "TeamCode"), "GroupBuyingTeamId", i(t, "GroupBuyingTeamId"));
				if (i(t, "_creator") == cid) created = info;
				else joined = info;
			}
			return put(pub(it), "JoinedCount", joined(it), "IsSetNotify", subs.contains("gb:" + cid + ":" + i(it, "GroupBuyingItemId")), "JoinTeamInfo", joined,
					"CreateTeamInfo", created, "IsSuccess", true, "ErrorMessage", "");
		});
		m.put("groupbuying/create", r -> {
			String code;
			do {
				code = "";
				for (int n = 0; n < 6; n++) code += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RND.nextInt(32));
			} while (team(code) != null);
			Object t = create(cust(r.s("CustomerId")), gbItems.get(r.idInt()), code);
			return t instanceof String ? fail((String) t) : teamOut((JsonObject) t, r.i("CustomerId", 0));
		});
		m.put("groupbuying/join", r -> {
			JsonObject t = team(r.id), c = cust(r.s("CustomerId"));
			int cid = i(c, "CustomerId");
			if (c == null) return fail("请先登录");
			if (t == null) return fail("口令错误");
			JsonObject it = gbItems.get(i(t, "GroupBuyingItemId"));
			if (!running(it)) return fail("活动未开始或已结束");
			if (member(t, cid) != null) return fail("您已在该团中");
			if (t.getAsJsonArray("_members").size() >= i(t, "HeadCount")) return fail("该团人数已满");
			if (active(cid, it) != null) return fail("您已参加该商品的抱团");
			join(t, cid);
			return teamOut(t, cid);
		});
		m.put("groupbuying/getteam", r -> {
			JsonObject t = team(r.id);
			return t == null ? fail("口令错误") : teamOut(t, r.i("CustomerId", 0));
		});
		m.put("groupbuying/check", r -> {
			JsonObject t = teamById(r.idInt()), c = cust(r.s("CustomerId"));
			String err = orderable(t, i(c, "CustomerId"));
			if (err != null) return fail(err);
			JsonObject it = gbItems.get(i(t, "GroupBuyingItemId")), addr = defaultAddress(i(c, "CustomerId"));
			double fee = Trade.postFee(d(it, "Price"), i(it, "Weight"));
			return put(ok(), "GroupBuyingTeamId", i(t, "GroupBuyingTeamId"), "DeliveryAddress", addr == null ? new JsonObject() : pub(addr), "GoodsName", s(it, "GoodsName"),
					"ImagePath", s(it, "ImagePath"), "Price", d(it, "Price"), "MarketPrice", d(it, "MarketPrice"), "Quantity", 1, "PostFee", obj("Fee", fee, "Weight", i(it, "Weight")),
					"TaxFee", d(it, "TaxFee"), "Subtotal", money(d(it, "Price") + fee + d(it, "TaxFee")));
		});
		m.put("groupbuying/createorder", r -> {
			JsonObject t = teamById(r.idInt()), c = cust(r.s("CustomerId")), addr = null;
			int cid = i(c, "CustomerId");
			String err = orderable(t, cid);
			for (JsonObject a : addresses) if (i(a, "DeliveryAddressId") == r.i("DeliveryAddressId", 0) && i(a, "_cid") == cid) addr = a;
			if (err == null && addr == null) err = "请选择收货地址";
			if (err != null) return put(fail(err), "OrderNumber", "");
			JsonObject it = gbItems.get(i(t, "GroupBuyingItemId"));
			JsonArray lines = new JsonArray();
			lines.add(Trade.item(goods.get(i(it, "GoodsInfoId")), 1, d(it, "Price")));
			double fee = Trade.postFee(d(it, "Price"), i(it, "Weight"));
			JsonObject o = Trade.newOrder(cid, 30, r.i("PayCode", 20), r.s("Note"), addr, lines, fee, d(it, "TaxFee"), money(d(it, "Price") + fee + d(it, "TaxFee")));
			put(o, "_team", i(t, "GroupBuyingTeamId"));
			put(member(t, cid), "TeamStatus", 30, "OrderNumber", s(o, "OrderNumber"));
			return put(ok(), "OrderNumber", s(o, "OrderNumber"), "Subtotal", d(o, "TotalAmount"));
		});
		m.put("groupbuying/getjoinedteamurl", r -> new JsonPrimitive(API + "GroupBuying/MyTeams/" + r.id));
		m.put("groupbuying/myteams", r -> {
			int cid = i(cust(r.id), "CustomerId");
			StringBuilder sb = new StringBuilder();
			for (JsonObject t : teams)
				if (member(t, cid) != null)
					sb.append("<p>").append(s(gbItems.get(i(t, "GroupBuyingItemId")), "GoodsName")).append(" 口令 ").append(s(t, "TeamCode")).append(" ")
							.append(t.getAsJsonArray("_members").size()).append("/").append(i(t, "HeadCount")).append(b(t, "IsGroupSuccess") ? " 已成团" : " 抱团中").append("</p>");
			return Catalog.html("我的抱团", sb.length() == 0 ? "<p>还没有参加抱团</p>" : sb.toString());
		});
		m.put("notify/addgroupbuyingstart", r -> {
			JsonObject c = cust(r.s("CustomerId"));
			if (c == null) return fail("请先登录");
			if (!gbItems.containsKey(r.idInt())) return fail("活动不存在");
			subs.add("gb:" + i(c, "CustomerId") + ":" + r.idInt());
			return ok();
		});
		m.put("html/groupbuying", r -> {
			JsonObject it = gbItems.get(r.idInt());
			return it == null ? (Object) 404 : Catalog.html(s(it, "GoodsName"), s(it, "Description"));
		});
		m.put("html/team", r -> {
			JsonObject t = team(r.id);
			return t == null ? (Object) 404 : Catalog.html(s(gbItems.get(i(t, "GroupBuyingItemId")), "GoodsName"),
					"<p>口令 " + s(t, "TeamCode") + "，" + i(t, "HeadCount") + "人成团，已有" + t.getAsJsonArray("_members").size() + "人</p>");
		});
	}

	/** 开团；返回团队，或失败原因 */
	static Object create(JsonObject c, JsonObject it, String code) {
		if (c == null) return "请先登录";
		if (it == null) return "活动不存在";
		if (!running(it)) return "活动未开始或已结束";
		if (active(i(c, "CustomerId"), it) != null) return "您已参加该商品的抱团";
		JsonObject t = obj("GroupBuyingTeamId", ++ids, "TeamCode", code, "GroupBuyingItemId", i(it, "GroupBuyingItemId"), "HeadCount", i(it, "HeadCount"),
				"IsGroupSuccess", false, "_creator", i(c, "CustomerId"), "_members", new JsonArray());
		teams.add(t);
		join(t, i(c, "CustomerId"));
		return t;
	}

	private static void join(JsonObject t, int cid) {
		JsonArray members = t.getAsJsonArray("_members");
		members.add(obj("_cid", cid, "JoinedTime", now(), "TeamStatus", 10, "OrderNumber", ""));
		if (members.size() == i(t, "HeadCount")) {
			put(t, "IsGroupSuccess", true);
			members.forEach(e -> put(e.getAsJsonObject(), "TeamStatus", 20));
		}
	}

	static JsonObject member(JsonObject t, int cid) {
		for (JsonElement e : t.getAsJsonArray("_members")) if (i(e.getAsJsonObject(), "_cid") == cid) return e.getAsJsonObject();
		return null;
	}

	/** 顾客在该商品上的有效团（TeamStatus 不为 0） */
	private static JsonObject active(int cid, JsonObject it) {
		for (JsonObject t : teams)
			if (i(t, "GroupBuyingItemId") == i(it, "GroupBuyingItemId") && member(t, cid) != null && i(member(t, cid), "TeamStatus") != 0) return t;
		return null;
	}

	private static JsonObject team(String code) {
		for (JsonObject t : teams) if (s(t, "TeamCode").equalsIgnoreCase(code.trim())) return t;
		return null;
	}

	private static JsonObject teamById(int id) {
		for (JsonObject t : teams) if (i(t, "GroupBuyingTeamId") == id) return t;
		return null;
	}

	/** 能否为该团下单；不能时返回原因 */
	private static String orderable(JsonObject t, int cid) {
		if (t == null) return "团队不存在";
		JsonObject me = member(t, cid);
		if (me == null) return "您不在该团中";
		if (!b(t, "IsGroupSuccess")) return "还未成团";
		return i(me, "TeamStatus") == 20 ? null : i(me, "TeamStatus") == 0 ? "订单已取消" : "您已下单";
	}

	private static int joined(JsonObject it) {
		int n = 0;
		for (JsonObject t : teams) if (i(t, "GroupBuyingItemId") == i(it, "GroupBuyingItemId")) n += t.getAsJsonArray("_members").size();
		return n;
	}

	/** 一期抱团及其商品；Status：2 开过团，1 参过团，0 没有 */
	private static JsonObject session(JsonObject ses, int cid) {
		if (ses == null) return new JsonObject();
		JsonArray items = new JsonArray();
		int total = 0;
		for (JsonObject it : list(ses, "Items")) {
			JsonObject t = active(cid, it);
			total += joined(it);
			items.add(obj("GroupBuyingItemId", i(it, "GroupBuyingItemId"), "GoodsName", s(it, "GoodsName"), "Slogan", s(it, "Slogan"), "BrandName", s(it, "BrandName"),
					"OriginName", s(it, "OriginName"), "FlagPath", s(it, "FlagPath"), "BannerImagePath", s(it, "BannerImagePath"), "ImagePath", s(it, "ImagePath"),
					"Price", d(it, "Price"), "MarketPrice", d(it, "MarketPrice"), "HeadCount", i(it, "HeadCount"), "JoinedCount", joined(it),
					"Status", t == null ? 0 : i(t, "_creator") == cid ? 2 : 1));
		}
		return obj("Title", s(ses, "Title"), "JoinedCount", total, "StartTime", s(ses, "StartTime"), "EndTime", s(ses, "EndTime"), "ItemList", items);
	}

	/** 团队（api.md 7.12），IsCreator 与 TeamStatus 按顾客 */
	static JsonObject teamOut(JsonObject t, int cid) {
		JsonObject it = gbItems.get(i(t, "GroupBuyingItemId")), me = member(t, cid);
		JsonArray ml = new JsonArray();
		for (JsonElement e : t.getAsJsonArray("_members")) {
			JsonObject m = e.getAsJsonObject();
			ml.add(obj("ImagePath", s(customers.get(i(m, "_cid")), "ImagePath"), "JoinedTime", s(m, "JoinedTime")));
		}
		return put(ok(), "GroupBuyingTeamId", i(t, "GroupBuyingTeamId"), "TeamCode", s(t, "TeamCode"), "GroupBuyingItemId", i(t, "GroupBuyingItemId"),
				"GoodsName", s(it, "GoodsName"), "Slogan", s(it, "Slogan"), "Price", d(it, "Price"), "MarketPrice", d(it, "MarketPrice"),
				"BannerImagePath", s(it, "BannerImagePath"), "ImagePath", s(it, "ImagePath"), "DetailUrl", API + "Html/Team/" + s(t, "TeamCode"),
				"IsCreator", i(t, "_creator") == cid, "HeadCount", i(t, "HeadCount"), "JoinedCount", ml.size(), "IsGroupSuccess", b(t, "IsGroupSuccess"),
				"TeamStatus", me == null ? 0 : i(me, "TeamStatus"), "MemberList", ml);
	}

	/** 抱团订单取消后，成员 TeamStatus 为 0 */
	static void cancelled(JsonObject o) {
		JsonObject t = teamById(i(o, "_team"));
		if (t != null && member(t, i(o, "_cid")) != null) put(member(t, i(o, "_cid")), "TeamStatus", 0);
	}
}

/*
 * Stands in for the shop server's trade endpoints. routes maps each request path to a handler that
 * reads and changes the shared Store data: carts, prices, goods, coupons, orders and express
 * routes. The WeChat, Alipay and express handlers build their answers here from that data and the
 * catalog Config.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.*;
import static java.nio.charset.StandardCharsets.UTF_8;

/** 交易：购物车、结算预览、订单、支付、物流、订单身份信息 (api.md 3.5-3.6, 5, 6) */
class Trade {
	static final Map<Integer, String> ORDER_STATUS = Map.of(1, "新订单", 3, "订单已确认", 4, "已发货", 5, "订单已取消", 6, "订单已完成", 12, "待发货");

	static void routes(Map<String, Backend.Route> m) {
		m.put("cart/add", r -> {
			JsonObject c = cust(r.id);
			if (c == null) return fail("请先登录");
			Map<Integer, Integer> cart = carts.computeIfAbsent(i(c, "CustomerId"), k -> new LinkedHashMap<>());
			int pid = r.i("GoodsPriceId", 0), q = r.i("Quantity", 1);
			String err = q < 1 ? "数量不正确" : saleable(pid, cart.getOrDefault(pid, 0) + q);
			if (err != null) return fail(err);
			cart.merge(pid, q, Integer::sum);
			return ok();
		});
		m.put("cart/get", r -> {
			JsonArray a = new JsonArray();
			carts.getOrDefault(i(cust(r.id), "CustomerId"), Map.of()).forEach((p, q) -> a.add(cartItem(p, q)));
			return a;
		});
		m.put("cart/check", r -> r.id.isEmpty() ? check(r.arr == null ? new JsonArray() : r.arr, true) : check(cartLines(i(cust(r.id), "CustomerId")), false));
		m.put("cart/update", r -> {
			JsonObject c = cust(r.id);
			if (c == null) return fail("请先登录");
			int pid = r.i("GoodsPriceId", 0), q = r.i("Quantity", 0);
			String err = q < 1 ? "数量不正确" : saleable(pid, q);
			if (err != null) return fail(err);
			carts.computeIfAbsent(i(c, "CustomerId"), k -> new LinkedHashMap<>()).put(pid, q);
			return ok();
		});
		m.put("cart/delete", r -> {
			JsonObject c = cust(r.id);
			if (c == null) return fail("请先登录");
			Map<Integer, Integer> cart = carts.getOrDefault(i(c, "CustomerId"), new LinkedHashMap<>());
			for (String id : r.s("DeleteIdStr").split(",")) if (!id.isBlank()) cart.remove((int) Double.parseDouble(id.trim()));
			return put(ok(), "List", check(cartLines(i(c, "CustomerId")), false));
		});
		m.put("order/check", r -> preview(cust(r.id), r.list("Json"), r.s("CouponCode")));
		m.put("order/create", r -> {
			JsonObject c = cust(r.id);
			if (c == null) return put(fail("请先登录"), "OrderNumber", "");
			return create(c, r.list("Json"), r.s("CouponCode"), r.i("DeliveryAddressId", 0), r.i("PayCode", 20), r.s("Note"));
		});
		m.put("order/getlist", r -> {
			int cid = i(cust(r.id), "CustomerId"), type = r.i("OrderType", 0), pay = r.i("PayStatus", 0), status = r.i("OrderStatus", 0);
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : orders)
				if (i(o, "_cid") == cid && (type == 0 || i(o, "OrderType") == type) && (pay == 0 || i(o, "PayStatus") == pay) && (status == 0 || i(o, "OrderStatus") == status))
					l.add(summary(o));
			return page(l, r);
		});
		m.put("order/getdetail", r -> order(r.id) == null ? fail("订单不存在") : put(detail(order(r.id)), "IsSuccess", true, "ErrorMessage", ""));
		m.put("order/cancel", r -> {
			JsonObject o = order(r.id);
			if (o == null) return fail("订单不存在");
			if (i(o, "PayStatus") != 2 || (i(o, "OrderStatus") != 1 && i(o, "OrderStatus") != 3)) return fail("该订单不能取消");
			put(o, "OrderStatus", 5);
			for (JsonElement e : o.getAsJsonArray("_items")) {
				JsonObject it = e.getAsJsonObject(), g = goods.get(i(it, "GoodsInfoId"));
				put(g, "StockQty", i(g, "StockQty") + i(it, "Quantity"), "SoldCount", i(g, "SoldCount") - i(it, "Quantity"));
			}
			for (JsonObject cp : coupons) if (i(cp, "_cid") == i(o, "_cid") && i(cp, "OrderInfoId") == i(o, "_id")) put(cp, "OrderInfoId", null);
			Group.cancelled(o);
			return ok();
		});
		m.put("order/confirmreceipt", r -> receive(order(r.id)) ? ok() : fail("该订单不能确认收货"));
		m.put("order/getidentityinfo", r -> {
			JsonObject o = order(r.id);
			if (o == null) return fail("订单不存在");
			return obj("ReceiverName", s(o, "ReceiverName"), "IdentityNumber", o.get("IdentityNumber"), "IdentityCardFront", o.get("IdentityCardFront"),
					"IdentityCardBack", o.get("IdentityCardBack"), "IsSuccess", true, "ErrorMessage", "");
		});
		m.put("order/updateidentityinfo", r -> {
			JsonObject o = order(r.id);
			if (o == null) return fail("订单不存在");
			for (String k : Account.IDENTITY) if (!r.s(k).isEmpty()) put(o, k, r.s(k));
			return ok();
		});
		m.put("wechat/getpayinfoforapp", r -> {
			JsonObject o = order(r.id), cfg = cat.getAsJsonObject("Config");
			if (o == null || i(o, "PayStatus") != 2 || i(o, "OrderStatus") == 5) return fail("订单不存在或不能支付");
			// The prepay id is made up from the current time and the order number. It is not
			// requested from WeChat Pay, which is what issues real prepay ids.
			String nonce = Long.toHexString(RND.nextLong()), prepay = "wx" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + s(o, "OrderNumber");
			int time = (int) (System.currentTimeMillis() / 1000);
			String sign = "appid=" + s(cfg, "AppId") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + s(cfg, "PartnerId") + "&prepayid=" + prepay
					+ "&timestamp=" + time + "&key=" + s(cfg, "PayKey");
			StringBuilder md5 = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(sign.getBytes(UTF_8))) md5.append(String.format("%02X", x));
			return put(ok(), "AppId", s(cfg, "AppId"), "PartnerId", s(cfg, "PartnerId"), "PrepayId", prepay, "Package", "Sign=WXPay", "NonceStr", nonce, "TimeStamp", time,
					"Sign", md5.toString());
		});
		m.put("alipay/getpayurl", r -> {
			JsonObject o = order(r.id);
			if (o == null || i(o, "PayStatus") != 2 || i(o, "OrderStatus") == 5) return fail("订单不存在或不能支付");
			if (Math.abs(r.d("TotalAmount") - d(o, "TotalAmount")) > 0.005) return fail("支付金额不正确");
			return put(ok(), "PayUrl", API + "Alipay/MockPay/" + s(o, "OrderNumber"));
		});
		m.put("alipay/mockpay", r -> {
			JsonObject o = order(r.id);
			if (o == null) return 404;
			// 支付宝收银台的替身：这里收不到钱，订单保持未支付（只有测试自己的 Backend.markPaid 能改）
			return Catalog.html("支付宝", "<p>订单 " + r.id + " 未支付（" + ORDER_STATUS.get(i(o, "OrderStatus")) + "）</p>");
		});
		m.put("express/getroute", r -> {
			JsonArray l = routes.getOrDefault(r.id, new JsonArray());
			return obj("TotalCount", l.size(), "List", l.deepCopy());
		});
	}

	/** 购物车行（api.md 1.4） */
	static JsonObject cartItem(int pid, int q) {
		JsonObject g = prices.get(pid), p = g == null ? null : g.getAsJsonObject("GoodsPrice");
		return obj("GoodsPriceId", pid, "GoodsInfoId", i(g, "GoodsInfoId"), "GoodsNumber", s(g, "GoodsNumber"), "GoodsName", s(g, "GoodsName"), "GoodsImage", image(g),
				"Quantity", q, "Price", d(p, "Price"), "MarketPrice", d(g, "MarketPrice"), "StockQty", i(g, "StockQty"), "Weight", i(g, "Weight"),
				"StartTime", s(p, "StartTime"), "EndTime", s(p, "EndTime"));
	}

	static String image(JsonObject g) {
		return g == null ? "" : s(g.getAsJsonArray("GoodsImageList").get(0).getAsJsonObject(), "ImagePath");
	}

	/** 能否买 q 件；不能时返回原因 */
	private static String saleable(int pid, int q) {
		JsonObject g = prices.get(pid);
		if (g == null || i(g, "Status") != 1) return "商品不存在或已下架";
		if (!running(g.getAsJsonObject("GoodsPrice"))) return "商品不在销售时间内";
		if (q > i(g, "StockQty")) return "库存不足";
		int limit = i(g.getAsJsonObject("GoodsPrice"), "UpperBound");
		return limit > 0 && q > limit ? "该商品限购" + limit + "件" : null;
	}

	private static JsonArray cartLines(int cid) {
		JsonArray a = new JsonArray();
		carts.getOrDefault(cid, Map.of()).forEach((p, q) -> a.add(obj("GoodsPriceId", p, "Quantity", q)));
		return a;
	}

	/** 把 {GoodsPriceId, Quantity} 行分到五个列表（api.md 1.5）；echo 时沿用客户端送来的 GoodsImage */
	static JsonObject check(JsonArray lines, boolean echo) {
		JsonArray[] l = { new JsonArray(), new JsonArray(), new JsonArray(), new JsonArray(), new JsonArray() };
		String now = now();
		for (JsonElement e : lines) {
			JsonObject in = e.getAsJsonObject(), g = prices.get(i(in, "GoodsPriceId")), it = cartItem(i(in, "GoodsPriceId"), i(in, "Quantity"));
			if (echo && in.has("GoodsImage")) it.add("GoodsImage", in.get("GoodsImage"));
			l[g == null || i(g, "Status") != 1 || i(it, "Quantity") < 1 ? 4 : s(it, "StartTime").compareTo(now) > 0 ? 3 : s(it, "EndTime").compareTo(now) <= 0 ? 2
					: i(g, "StockQty") < i(it, "Quantity") ? 1 : 0].add(it);
		}
		return obj("ValidList", l[0], "StockoutList", l[1], "ExpireList", l[2], "CommingList", l[3], "InvalidList", l[4]);
	}

	/** 运费：有重量且商品金额不到包邮线时，首重 First，每多 1kg 加 Extra */
	static double postFee(double total, int weight) {
		JsonObject f = cat.getAsJsonObject("Config").getAsJsonObject("PostFee");
		return weight == 0 || total >= d(f, "FreeOver") ? 0.0 : d(f, "First") + d(f, "Extra") * Math.max(0, Math.ceil(weight / 1000.0) - 1);
	}

	/** 结算预览（api.md 6.1） */
	static JsonObject preview(JsonObject c, JsonArray lines, String coupon) {
		JsonObject out = check(lines, false);
		int cid = i(c, "CustomerId"), weight = 0;
		double total = 0, tax = 0, off = 0;
		String err = lines.size() == 0 ? "请选择商品" : "";
		for (JsonElement e : out.getAsJsonArray("ValidList")) {
			JsonObject it = e.getAsJsonObject(), g = prices.get(i(it, "GoodsPriceId"));
			int q = i(it, "Quantity"), limit = i(g.getAsJsonObject("GoodsPrice"), "UpperBound");
			total += d(it, "Price") * q;
			weight += i(it, "Weight") * q;
			tax += d(g, "TaxFee") * q;
			if (limit > 0 && q > limit) err = s(g, "GoodsName") + "限购" + limit + "件";
		}
		JsonArray list = new JsonArray();
		for (JsonObject cp : coupons)
			if (cid > 0 && i(cp, "_cid") == cid && s(cp, "OrderInfoId").isEmpty() && running(cp)) {
				list.add(obj("CouponCode", s(cp, "CouponCode"), "CouponName", s(cp, "CouponName"), "CouponValue", d(cp, "CouponValue")));
				if (s(cp, "CouponCode").equals(coupon)) off = d(cp, "CouponValue");
			}
		if (!coupon.isEmpty() && off == 0 && err.isEmpty()) err = "优惠券不可用";
		double fee = postFee(total, weight);
		JsonObject addr = defaultAddress(cid);
		return put(out, "IsSuccess", err.isEmpty(), "ErrorMessage", err, "DeliveryAddress", addr == null ? new JsonObject() : pub(addr), "PostFee", obj("Fee", fee, "Weight", weight),
				"TaxFee", money(tax), "Subtotal", money(Math.max(0, total + fee + tax - off)), "CouponList", list);
	}

	/** 下单（api.md 6.2）：失败时 OrderNumber 为 "" 并带预览 */
	static JsonObject create(JsonObject c, JsonArray lines, String coupon, int addressId, int payCode, String note) {
		JsonObject out = preview(c, lines, coupon), addr = null;
		int cid = i(c, "CustomerId");
		for (JsonObject a : addresses) if (i(a, "DeliveryAddressId") == addressId && i(a, "_cid") == cid) addr = a;
		String err = s(out, "ErrorMessage");
		if (err.isEmpty() && out.getAsJsonArray("ValidList").size() != lines.size()) err = "部分商品已失效，请返回购物车修改";
		if (err.isEmpty() && addr == null) err = "请选择收货地址";
		if (!err.isEmpty()) return put(out, "IsSuccess", false, "ErrorMessage", err, "OrderNumber", "");
		JsonArray items = new JsonArray();
		for (JsonElement e : out.getAsJsonArray("ValidList")) {
			JsonObject it = e.getAsJsonObject(), g = prices.get(i(it, "GoodsPriceId"));
			items.add(item(g, i(it, "Quantity"), d(it, "Price")));
			carts.getOrDefault(cid, new LinkedHashMap<>()).remove(i(it, "GoodsPriceId"));
		}
		JsonObject pf = out.getAsJsonObject("PostFee"), o = newOrder(cid, 1, payCode, note, addr, items, d(pf, "Fee"), d(out, "TaxFee"), d(out, "Subtotal"));
		for (JsonObject cp : coupons)
			if (i(cp, "_cid") == cid && s(cp, "OrderInfoId").isEmpty() && s(cp, "CouponCode").equals(coupon)) {
				put(cp, "OrderInfoId", i(o, "_id"));
				put(o, "Coupon", obj("CouponName", s(cp, "CouponName")));
			}
		return put(out, "OrderNumber", s(o, "OrderNumber"));
	}

	/** 订单行；减库存 */
	static JsonObject item(JsonObject g, int q, double price) {
		put(g, "StockQty", i(g, "StockQty") - q, "SoldCount", i(g, "SoldCount") + q);
		return obj("GoodsPriceId", i(g.getAsJsonObject("GoodsPrice"), "GoodsPriceId"), "GoodsInfoId", i(g, "GoodsInfoId"), "GoodsName", s(g, "GoodsName"), "ImagePath", image(g),
				"Quantity", q, "Weight", i(g, "Weight"), "Price", price, "MarketPrice", d(g, "MarketPrice"));
	}

	/** 新订单：总额为 0 时直接算已付款 */
	static JsonObject newOrder(int cid, int type, int payCode, String note, JsonObject addr, JsonArray items, double fee, double tax, double total) {
		String number = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%04d", ++orderSeq);
		JsonObject o = obj("OrderNumber", number, "CreateTime", now(), "PayExpireTime", later(30), "OrderType", type, "OrderStatus", total == 0 ? 12 : 1,
				"PayStatus", total == 0 ? 1 : 2, "PayCode", payCode, "Note", note, "TotalAmount", total, "PostFee", fee, "TaxFee", tax, "TrackingNumber", "", "Coupon", new JsonObject(),
				"ReceiverName", s(addr, "ReceiverName"), "Mobile", s(addr, "Mobile"), "ProvinceName", s(addr.getAsJsonObject("Province"), "AreaName"),
				"CityName", s(addr.getAsJsonObject("City"), "AreaName"), "RegionName", s(addr.getAsJsonObject("Region"), "AreaName"), "Address", s(addr, "Address"),
				"_id", ++ids, "_cid", cid, "_items", items);
		for (String k : Account.IDENTITY) o.add(k, addr.get(k));
		orders.add(0, o);
		return o;
	}

	/** 订单列表项（api.md 6.3） */
	static JsonObject summary(JsonObject o) {
		JsonArray items = o.getAsJsonArray("_items");
		int count = 0;
		for (JsonElement e : items) count += i(e.getAsJsonObject(), "Quantity");
		JsonObject first = items.get(0).getAsJsonObject();
		return put(pub(o), "PayStatusStr", i(o, "PayStatus") == 1 ? "已付款" : "未付款", "OrderStatusStr", ORDER_STATUS.get(i(o, "OrderStatus")),
				"GoodsName", s(first, "GoodsName") + (items.size() > 1 ? " 等" + items.size() + "种商品" : ""), "GoodsCount", count, "ImagePath", s(first, "ImagePath"),
				"IsIdentityComplete", Account.identityComplete(o));
	}

	/** 订单详情（api.md 6.4）：不拆单，OrderList 只有一项 */
	static JsonObject detail(JsonObject o) {
		JsonArray l = new JsonArray();
		l.add(obj("OrderNumber", s(o, "OrderNumber"), "TrackingNumber", s(o, "TrackingNumber"), "OrderItemList", o.getAsJsonArray("_items").deepCopy()));
		return put(summary(o), "OrderList", l);
	}

	static boolean pay(JsonObject o) {
		if (o == null || i(o, "PayStatus") != 2 || i(o, "OrderStatus") == 5) return false;
		put(o, "PayStatus", 1, "OrderStatus", 12);
		return true;
	}

	/** 发货：运单号 SF+订单号，按目录 Express.Route 生成物流记录，并给顾客发消息 */
	static String send(JsonObject o) {
		if (o == null || i(o, "PayStatus") != 1 || (i(o, "OrderStatus") != 12 && i(o, "OrderStatus") != 3)) return null;
		String tracking = "SF" + s(o, "OrderNumber");
		JsonArray route = new JsonArray(), steps = cat.getAsJsonObject("Express").getAsJsonArray("Route");
		for (int n = steps.size() - 1; n >= 0; n--) route.add(event(steps.get(n).getAsJsonArray(), (n - steps.size()) * 60L));
		routes.put(tracking, route);
		put(o, "OrderStatus", 4, "TrackingNumber", tracking);
		Account.notify(i(o, "_cid"), "订单已发货", "物流通知", "您的订单" + s(o, "OrderNumber") + "已发货，运单号" + tracking, now());
		return tracking;
	}

	static boolean receive(JsonObject o) {
		if (o == null || i(o, "OrderStatus") != 4) return false;
		put(o, "OrderStatus", 6);
		JsonArray route = new JsonArray();
		route.add(event(cat.getAsJsonObject("Express").getAsJsonArray("Signed"), 0));
		route.addAll(routes.getOrDefault(s(o, "TrackingNumber"), new JsonArray()));
		routes.put(s(o, "TrackingNumber"), route);
		return true;
	}

	private static JsonObject event(JsonArray step, long minutes) {
		return obj("AcceptAddress", step.get(0).getAsString(), "AcceptTime", later(minutes).replace("T", " "), "Remark", step.get(1).getAsString(), "OpCode", step.get(2).getAsString());
	}
}

/*
 * Registers the account endpoints in the route map passed to routes: customers, verification
 * codes, addresses, coupons, notifications and feedback. Each handler is a lambda that reads
 * request fields through r and reads or changes the shared collections imported from Store. A
 * verification code is six digits, stored per mobile with its purpose and customer id. verify
 * accepts a code only when both of these match, and the handlers that check it remove it after a
 * success. Passwords are kept only as hashes under _password. Saving an address requires a
 * province, city and region chain linked through the areas' _parent ids. fixDefault then leaves
 * one address marked default whenever a customer has any.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.Store.*;

/** 账户：注册、登录、验证码（代替短信，打印到日志）、密码、手机、资料、收货地址、优惠券、消息、意见反馈 (api.md 2, 3.1-3.4, 7.1-7.5) */
class Account {
	static final String[] IDENTITY = { "IdentityNumber", "IdentityCardFront", "IdentityCardBack" };

	static void routes(Map<String, Backend.Route> m) {
		m.put("customer/isexist", r -> new JsonPrimitive(byMobile(r.s("Mobile")) != null));
		m.put("customer/getverifycodeforregister", r -> {
			if (!r.s("Mobile").matches("1\\d{10}")) return fail("手机号格式不正确");
			if (byMobile(r.s("Mobile")) != null) return fail("该手机号已注册");
			issue(r.s("Mobile"), "register", 0);
			return ok();
		});
		m.put("customer/add", r -> {
			String mobile = r.s("Mobile"), password = r.s("Password");
			if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
			if (byMobile(mobile) != null) return fail("该手机号已注册");
			if (!verify(mobile, "register", 0, r.s("VerifyCode"))) return fail("验证码错误");
			if (password.length() < 6 || password.length() > 16) return fail("密码须为6-16位");
			codes.remove(mobile);
			JsonObject c = register(mobile, password, r.s("RegistrationId"));
			// 手机号由服务器核对的验证码证实，不信客户端的 IsMobileVerified
			put(c, "_channel", r.s("FromChannelCode"), "_mobileVerified", true);
			return put(ok(), "Customer", customerOut(c));
		});
		m.put("customer/login", r -> {
			JsonObject c = byMobile(r.s("Mobile"));
			if (c == null || !s(c, "_password").equals(hash(r.s("Password")))) return fail("手机号或密码错误");
			return put(ok(), "Customer", customerOut(c));
		});
		m.put("customer/sendverifycode", r -> {
			if (byMobile(r.s("Mobile")) == null) return fail("该手机号未注册");
			issue(r.s("Mobile"), "reset", 0);
			return ok();
		});
		m.put("customer/resetpassword", r -> {
			JsonObject c = byMobile(r.s("Mobile"));
			String password = r.s("Password");
			if (c == null) return fail("该手机号未注册");
			if (!verify(r.s("Mobile"), "reset", 0, r.s("VerifyCode"))) return fail("验证码错误");
			if (password.length() < 6 || password.length() > 16) return fail("密码须为6-16位");
			codes.remove(r.s("Mobile"));
			put(c, "_password", hash(password));
			return ok();
		});
		m.put("customer/changepassword", r -> {
			JsonObject c = cust(r.id);
			String password = r.s("NewPassword");
			if (c == null) return fail("用户不存在");
			if (!s(c, "_password").equals(hash(r.s("OldPassword")))) return fail("原密码错误");
			if (password.length() < 6 || password.length() > 16) return fail("密码须为6-16位");
			put(c, "_password", hash(password));
			return ok();
		});
		m.put("customer/getverifycodeforchangemobile", r -> {
			JsonObject c = cust(r.id), other = byMobile(r.s("Mobile"));
			if (c == null) return fail("用户不存在");
			if (!r.s("Mobile").matches("1\\d{10}")) return fail("手机号格式不正确");
			if (other != null) return fail(other == c ? "新手机号与原手机号相同" : "该手机号已被使用");
			issue(r.s("Mobile"), "mobile", i(c, "CustomerId"));
			return ok();
		});
		m.put("customer/changemobile", r -> {
			JsonObject c = cust(r.id);
			if (c == null) return fail("用户不存在");
			if (!verify(r.s("Mobile"), "mobile", i(c, "CustomerId"), r.s("VerifyCode"))) return fail("验证码错误");
			if (byMobile(r.s("Mobile")) != null) return fail("该手机号已被使用");
			codes.remove(r.s("Mobile"));
			put(c, "RegMobile", r.s("Mobile"));
			return ok();
		});
		m.put("customer/update", r -> {
			JsonObject c = cust(r.id);
			if (c == null) return fail("用户不存在");
			if (!r.s("NickName").isEmpty()) put(c, "NickName", r.s("NickName"));
			if (r.has("Gender")) put(c, "Gender", r.b("Gender"));
			if (!r.s("ImagePath").isEmpty()) put(c, "ImagePath", r.s("ImagePath"));
			return ok();
		});
		m.put("customer/setnotify", r -> {
			JsonObject c = cust(r.id);
			if (c == null) return fail("用户不存在");
			put(c, "IsNotifyEnabled", r.b("IsEnabled"));
			return ok();
		});
		m.put("customer/bindregistrationid", r -> {
			JsonObject c = cust(r.id);
			if (c == null) return fail("用户不存在");
			put(c, "_registrationId", r.s("RegistrationId"));
			return ok();
		});
		m.put("customer/getsummary", r -> {
			JsonObject c = cust(r.id);
			if (c == null) return fail("用户不存在");
			int cid = i(c, "CustomerId"), unpaid = 0, unpaidGroup = 0, unfinished = 0;
			for (JsonObject o : orders)
				if (i(o, "_cid") == cid && i(o, "PayStatus") == 2 && i(o, "OrderStatus") != 5) {
					if (i(o, "OrderType") == 30) unpaidGroup++;
					else unpaid++;
				}
			for (JsonObject a : addresses) if (i(a, "_cid") == cid && !identityComplete(a)) unfinished++;
			return put(ok(), "Nickname", c.get("NickName"), "ImagePath", c.get("ImagePath"), "UnpaidGroupBuyingCount", unpaidGroup, "UnpaidOrderCount", unpaid,
					"UnfinishedAddressCount", unfinished);
		});
		m.put("address/getdeliveryaddress", r -> {
			int cid = i(cust(r.id), "CustomerId");
			return arr(addresses.stream().filter(a -> i(a, "_cid") == cid).sorted(Comparator.comparing(a -> !b(a, "IsDefault"))).map(Store::pub).collect(Collectors.toList()));
		});
		m.put("address/add", r -> {
			JsonObject c = cust(r.id);
			if (c == null) return fail("用户不存在");
			String err = saveAddress(i(c, "CustomerId"), r.p, null);
			return err != null ? fail(err) : put(ok(), "DeliveryAddressId", ids);
		});
		m.put("address/update", r -> {
			JsonObject a = address(r.id);
			if (a == null) return fail("地址不存在");
			String err = saveAddress(i(a, "_cid"), r.p, a);
			return err != null ? fail(err) : ok();
		});
		m.put("address/delete", r -> {
			JsonObject a = address(r.id);
			if (a == null) return fail("地址不存在");
			addresses.remove(a);
			fixDefault(i(a, "_cid"));
			return 204;
		});
		m.put("coupon/getalllist", r -> {
			int cid = i(cust(r.id), "CustomerId");
			return page(coupons.stream().filter(cp -> i(cp, "_cid") == cid).map(Store::pub).collect(Collectors.toList()), r);
		});
		m.put("notify/getlist", r -> {
			int cid = i(cust(r.id), "CustomerId");
			List<JsonObject> l = notes.stream().filter(n -> i(n, "_cid") == cid).map(Store::pub).collect(Collectors.toList());
			l.sort(Comparator.comparing((JsonObject n) -> s(n, "CreateTime")).thenComparing(n -> i(n, "NotificationId")).reversed());
			return page(l, r);
		});
		m.put("notify/read", r -> {
			for (JsonObject n : notes) if (String.valueOf(i(n, "NotificationId")).equals(r.id)) return put(pub(put(n, "IsRead", true)), "IsSuccess", true, "ErrorMessage", "");
			return fail("消息不存在");
		});
		m.put("notify/delete", r -> notes.removeIf(n -> String.valueOf(i(n, "NotificationId")).equals(r.id)) ? ok() : fail("消息不存在"));
		m.put("notify/customerservice", r -> {
			if (r.s("Content").isEmpty()) return fail("请填写内容");
			feedback.add(obj("CustomerId", cust(r.s("CustomerId")) == null ? null : r.i("CustomerId", 0), "Mobile", r.s("Mobile"), "Content", r.s("Content"),
					"ContentType", r.i("ContentType", 2), "CreateTime", now()));
			return ok();
		});
	}

	static JsonObject register(String mobile, String password, String registrationId) throws Exception {
		int id = 1001 + customers.size();
		JsonObject c = obj("CustomerId", id, "CustomerNumber", String.format("C%09d", id), "RegMobile", mobile, "RegEmail", "", "NickName", mobile, "Gender", true,
				"Status", 1, "TotalPoint", 0, "TotalAmount", 0.0, "TotalOrder", 0, "CustomerLevel", 1, "ImagePath", null, "IsNotifyEnabled", true,
				"_password", hash(password), "_registrationId", registrationId);
		customers.put(id, c);
		return c;
	}

	/** 顾客（api.md 1.1），TotalOrder/TotalAmount 由已付款且未取消的订单算出 */
	static JsonObject customerOut(JsonObject c) {
		int cid = i(c, "CustomerId"), n = 0;
		double total = 0;
		for (JsonObject o : orders)
			if (i(o, "_cid") == cid && i(o, "PayStatus") == 1 && i(o, "OrderStatus") != 5) {
				n++;
				total += d(o, "TotalAmount");
			}
		return put(pub(c), "TotalOrder", n, "TotalAmount", money(total));
	}

	/** 发验证码：记住并打印（代替短信） */
	private static String issue(String mobile, String purpose, int cid) {
		String code = String.format("%06d", RND.nextInt(1000000));
		codes.put(mobile, obj("code", code, "purpose", purpose, "cid", cid));
		System.out.println("[backend] SMS to " + mobile + ": verify code " + code + " (" + purpose + ")");
		return code;
	}

	private static boolean verify(String mobile, String purpose, int cid, String code) {
		JsonObject c = codes.get(mobile);
		return c != null && s(c, "purpose").equals(purpose) && i(c, "cid") == cid && s(c, "code").equalsIgnoreCase(code);
	}

	/** 新建（a 为 null）或修改地址；返回错误信息，成功时为 null */
	static String saveAddress(int cid, JsonObject in, JsonObject a) {
		JsonObject p = areas.get(i(in, "ProvinceId")), c = areas.get(i(in, "CityId")), rg = areas.get(i(in, "RegionId"));
		if (s(in, "ReceiverName").isBlank()) return "请填写收货人姓名";
		if (!s(in, "Mobile").matches("1\\d{10}")) return "手机号格式不正确";
		if (p == null || c == null || rg == null || i(p, "_parent") != 0 || i(c, "_parent") != i(p, "AreaId") || i(rg, "_parent") != i(c, "AreaId")) return "所在地区不正确";
		if (s(in, "Address").isBlank()) return "请填写详细地址";
		if (a == null) addresses.add(a = obj("DeliveryAddressId", ++ids, "_cid", cid, "IdentityNumber", null, "IdentityCardFront", null, "IdentityCardBack", null));
		put(a, "ReceiverName", s(in, "ReceiverName"), "Mobile", s(in, "Mobile"), "Province", pub(p), "City", pub(c), "Region", pub(rg), "Address", s(in, "Address"),
				"IsDefault", b(in, "IsDefault"));
		for (String k : IDENTITY) if (!s(in, k).isEmpty()) put(a, k, s(in, k));
		if (b(a, "IsDefault")) for (JsonObject o : addresses) if (i(o, "_cid") == cid && o != a) put(o, "IsDefault", false);
		fixDefault(cid);
		return null;
	}

	/** 每位顾客有地址时恰好一个默认地址 */
	private static void fixDefault(int cid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject a : addresses) if (i(a, "_cid") == cid) l.add(a);
		if (!l.isEmpty() && l.stream().noneMatch(a -> b(a, "IsDefault"))) put(l.get(0), "IsDefault", true);
	}

	private static JsonObject address(String id) {
		for (JsonObject a : addresses) if (String.valueOf(i(a, "DeliveryAddressId")).equals(id)) return a;
		return null;
	}

	/** 身份证号与正反面照片都有 */
	static boolean identityComplete(JsonObject o) {
		for (String k : IDENTITY) if (s(o, k).isEmpty()) return false;
		return true;
	}

	static void notify(int cid, String title, String type, String content, String time) {
		notes.add(obj("NotificationId", ++ids, "_cid", cid, "Title", title, "NotifyTypeStr", type, "Content", content, "CreateTime", time, "IsRead", false));
	}
}

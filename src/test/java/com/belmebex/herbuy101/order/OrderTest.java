/*
 * Drives checkout from the shopping cart through the order page to the payment screens, then
 * checks the orders Backend stores. Each test resets Backend, logs a customer in and adds cart
 * items through Jobs. checkout() opens the cart, clicks its checkout button and starts the order
 * page from the intent that click produced. next() hands each started intent on to the following
 * screen. WeChat is the default payment way and chooseAlipay switches to Alipay. A paid result
 * comes only from PayDemoActivity.setNextResultPaid or from a response the test delivers through
 * WXAPIFactory.
 */
package com.belmebex.herbuy101.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.alipay.android.msp.demo.paydemo.PayDemoActivity;
import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.AddOrderActivity;
import com.belmebex.herbuy101.activity.OrderConfirmActivity;
import com.belmebex.herbuy101.activity.ShoppingCartActivity;
import com.belmebex.herbuy101.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.Backend;

import telromex.util.used.loading.LoadingDataDialog;

/** 下单与支付：购物车“结算”打开下单页面，提交订单；微信、支付宝替身答未付款，只有测试自己的调用答已付款 */
@RunWith(host.HerbuyRunner.class)
public class OrderTest {

	@Before
	public void reset() {
		Backend.reset();
	}

	@Test
	public void placesOrderFromCart() throws Exception {
		// Amy has an address, so the order can be placed; items 501 ×2 and 503 ×1 make three
		// pieces in two order lines.
		String cid = Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		Jobs.addToCart(cid, 501, 2);
		Jobs.addToCart(cid, 503, 1);
		AddOrderActivity page = checkout();
		// 99×2 + 399 + 税 59.70，满 199 包邮
		assertTrue(Jobs.texts(page).contains("￥656.70"));
		// 选 20 元优惠券：重新结算，件数不变
		((Spinner) page.findViewById(R.id.add_order_sp_coupons)).setSelection(1);
		// Selecting the coupon at index 1 lowers the total by 20: 656.70 − 20 = 636.70.
		assertTrue(Jobs.shows(page, "￥636.70"));
		assertTrue(Jobs.texts(page).contains("共3件商品"));
		page.findViewById(R.id.add_order_tv_order_confirm).performClick();
		// 提交时显示加载框，挡住再点一次
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDataDialog && ShadowDialog.getLatestDialog().isShowing());
		// With the default WeChat way, the order page starts the WeChat pay page and passes the
		// coupon-adjusted total as Subtotal.
		Intent pay = next(page);
		assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("636.70", pay.getStringExtra("Subtotal"));

		JsonObject order = JsonParser.parseString(Backend.order(pay.getStringExtra("OrderNumber"))).getAsJsonObject();
		assertEquals(636.7, order.get("TotalAmount").getAsDouble(), 0.001);
		assertEquals("20元优惠券", order.getAsJsonObject("Coupon").get("CouponName").getAsString());
		// PayStatus 2 is the unpaid status an order keeps until a payment is reported.
		assertEquals(2, order.get("PayStatus").getAsInt());
		JsonArray items = order.getAsJsonArray("OrderList").get(0).getAsJsonObject().getAsJsonArray("OrderItemList");
		assertEquals(2, items.size());
		assertEquals(501, items.get(0).getAsJsonObject().get("GoodsPriceId").getAsInt());
		assertEquals(2, items.get(0).getAsJsonObject().get("Quantity").getAsInt());
		assertEquals(503, items.get(1).getAsJsonObject().get("GoodsPriceId").getAsInt());
		// Placing the order empties Amy's cart.
		assertEquals(0, customer(Jobs.AMY).getAsJsonArray("Cart").size());
	}

	@Test
	public void refusesOrderWithoutAddress() throws Exception {
		// Bob has no delivery address, so submitting is refused with a toast. No screen starts, no
		// order is stored and the cart item stays.
		String cid = Jobs.login(Jobs.BOB, Jobs.PASSWORD);
		Jobs.addToCart(cid, 501, 1);
		AddOrderActivity page = checkout();
		page.findViewById(R.id.add_order_tv_order_confirm).performClick();
		assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(page).getNextStartedActivity());
		assertEquals(0, customer(Jobs.BOB).getAsJsonArray("Orders").size());
		assertEquals(1, customer(Jobs.BOB).getAsJsonArray("Cart").size());
	}

	@Test
	public void paymentAnswersUnpaid() throws Exception {
		String cid = Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		Jobs.addToCart(cid, 501, 1);
		AddOrderActivity page = checkout();
		chooseAlipay(page);
		assertTrue(Jobs.texts(page).contains("支付宝支付"));
		page.findViewById(R.id.add_order_tv_order_confirm).performClick();
		Intent result = next(page);
		OrderConfirmActivity confirm = Jobs.start(OrderConfirmActivity.class, result);
		assertTrue(Jobs.texts(confirm).contains("订单提交成功，尚未支付"));
		String number = customer(Jobs.AMY).getAsJsonArray("Orders").get(0).getAsJsonObject().get("OrderNumber").getAsString();
		assertTrue(Jobs.texts(confirm).contains(number));
		JsonObject order = JsonParser.parseString(Backend.order(number)).getAsJsonObject();
		// Alipay orders store pay code 120.
		assertEquals(120, order.get("PayCode").getAsInt());
		assertEquals(2, order.get("PayStatus").getAsInt());

		// 再从微信支付页面付：没有微信客户端，订单仍未付款
		Intent wechat = new Intent().putExtra("OrderNumber", number).putExtra("Subtotal", "118.90");
		// The WeChat page is opened by hand with the order number and a subtotal. Without a WeChat
		// client, the pay button only shows a toast and the order stays unpaid.
		WXPayEntryActivity wx = Jobs.start(WXPayEntryActivity.class, wechat);
		wx.findViewById(R.id.bt_pay_now).performClick();
		assertEquals("您还没有安装微信客户端！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, JsonParser.parseString(Backend.order(number)).getAsJsonObject().get("PayStatus").getAsInt());
	}

	@Test
	public void paidAnswerShowsPaid() throws Exception {
		String cid = Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		Jobs.addToCart(cid, 501, 1);
		AddOrderActivity page = checkout();
		chooseAlipay(page);
		// The next Alipay result is set to paid before submitting, so the confirm page shows
		// success.
		PayDemoActivity.setNextResultPaid(true);
		page.findViewById(R.id.add_order_tv_order_confirm).performClick();
		OrderConfirmActivity confirm = Jobs.start(OrderConfirmActivity.class, next(page));
		assertTrue(Jobs.texts(confirm).contains("支付成功"));

		// 微信：测试自己送来支付成功的回应
		Jobs.addToCart(cid, 503, 1);
		page = checkout();
		page.findViewById(R.id.add_order_tv_order_confirm).performClick();
		WXPayEntryActivity wx = Jobs.start(WXPayEntryActivity.class, next(page));
		// The response is built in the test with type 5 and ERR_OK and delivered through
		// WXAPIFactory. deliverResp must return true, and the WeChat page then starts the confirm
		// page with the order number.
		BaseResp resp = new BaseResp() {
			public int getType() {
				return 5;
			}
		};
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		assertTrue(WXAPIFactory.deliverResp(resp));
		Intent paid = next(wx);
		confirm = Jobs.start(OrderConfirmActivity.class, paid);
		assertTrue(Jobs.texts(confirm).contains("支付成功"));
		assertTrue(Jobs.texts(confirm).contains(paid.getStringExtra("OrderNumber")));
	}

	/** 购物车页面点“结算”，打开它启动的下单页面 */
	private static AddOrderActivity checkout() {
		ShoppingCartActivity cart = Jobs.start(ShoppingCartActivity.class, new Intent());
		// Waits until a quantity label shows so the cart has loaded; the wait's result is not
		// checked.
		Jobs.waitFor(() -> Jobs.texts(cart).contains("x1") || Jobs.texts(cart).contains("x2"));
		cart.findViewById(R.id.shopping_cart_item_checkout).performClick();
		return Jobs.start(AddOrderActivity.class, next(cart));
	}

	/** 支付方式对话框里选支付宝（默认是微信） */
	private static void chooseAlipay(AddOrderActivity page) {
		page.findViewById(R.id.add_order_ll_pay_way).performClick();
		// The Alipay radio button sits in the dialog that the pay-way row opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_alipay_pay).performClick();
	}

	/** 等页面启动下一个页面 */
	private static Intent next(Activity activity) {
		// peek does not consume the intent; get then removes it, so the next call sees the
		// following one.
		Jobs.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	private static JsonObject customer(String mobile) {
		return JsonParser.parseString(Backend.customer(mobile)).getAsJsonObject();
	}
}

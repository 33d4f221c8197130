/*
 * Checks the home page cart tab for a logged-in customer, whose cart lives on the backend, and for
 * a guest, whose cart lives in MyApplication. Logged-in tests fill the cart through serverAdd,
 * which logs in on first use and keeps the returned id, then compare serverCart's text with the
 * expected contents after each change. Guest tests add goods through the product page's quantity
 * popup. cartTab opens the tab and waits until a named item is listed, so later row lookups see
 * loaded rows.
 */
package com.belmebex.herbuy101.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.AddOrderActivity;
import com.belmebex.herbuy101.activity.CommoditydDetailsActivity;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.activity.ShoppingCartActivity;
import com.belmebex.herbuy101.bean.CartItemBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import telromex.util.used.json.JsonMap;

/** 购物车页签：已登录时服务器购物车的列表和合计、改数量、删除、去结算；数量不能超过库存 */
@RunWith(host.HerbuyRunner.class)
public class CartTest {

	/**
	 * Login id from Jobs.login, null until the first serverAdd; JUnit makes a new instance for
	 * each test, so every test logs in again after the reset.
	 */
	private String id;

	@Before
	public void setUp() {
		backend.Backend.reset();
	}

	/** Amy 登录，服务器上她的购物车先放进商品（同商品页的 Cart/Add） */
	private void serverAdd(int goodsPriceId, int quantity) throws Exception {
		if (id == null) {
			id = Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		}
		Jobs.addToCart(id, goodsPriceId, quantity);
	}

	/** 服务器上的购物车：GoodsPriceId -> Quantity 的文字，如 "501x2 505x1" */
	private static String serverCart() {
		StringBuilder out = new StringBuilder();
		JsonArray cart = JsonParser.parseString(backend.Backend.customer(Jobs.AMY)).getAsJsonObject().getAsJsonArray("Cart");
		for (int i = 0; i < cart.size(); i++) {
			JsonObject item = cart.get(i).getAsJsonObject();
			// Items are joined in stored order with single spaces: goods 501 with quantity 2 then
			// 505 with quantity 1 gives "501x2 505x1".
			out.append(i == 0 ? "" : " ").append(item.get("GoodsPriceId").getAsInt()).append('x').append(item.get("Quantity").getAsInt());
		}
		return out.toString();
	}

	/** 首页点“购物车”页签，等列表显示出商品 */
	private static HomePageActivity cartTab(String goodsName) {
		HomePageActivity home = Jobs.start(HomePageActivity.class, new Intent());
		home.findViewById(R.id.btn_coming_soon).performClick();
		assertTrue(Jobs.waitFor(() -> Jobs.texts(home.findViewById(R.id.listview_shopping)).contains(goodsName)));
		return home;
	}

	private static View item(HomePageActivity home, int position) {
		return ((ListView) home.findViewById(R.id.listview_shopping)).getChildAt(position);
	}

	private static String total(HomePageActivity home) {
		return ((TextView) home.findViewById(R.id.shopping_cart_item_fuhao)).getText().toString();
	}

	/** 编辑状态下点第 position 件的加号 */
	private static void plus(HomePageActivity home, int position) {
		home.findViewById(R.id.alter_bottom).performClick();
		// Edit mode shows the plus button; wait until it is shown before tapping.
		Jobs.waitFor(() -> item(home, position).findViewById(R.id.edit_jia).isShown());
		item(home, position).findViewById(R.id.edit_jia).performClick();
	}

	@Test
	public void listsServerCartWithTotal() throws Exception {
		serverAdd(501, 2);
		serverAdd(505, 1);
		HomePageActivity home = cartTab("花王洗发水");
		String list = Jobs.texts(home.findViewById(R.id.listview_shopping));
		assertTrue(list.contains("雪花秀滋盈面霜\n") && list.contains("x2\n") && list.contains("x1\n"));
		// 2 × 99.00 + 1 × 49.00 = 247.00, and the badge counts quantities, 2 + 1 = 3.
		assertEquals("247.00", total(home));
		assertEquals("3", ((TextView) home.findViewById(R.id.cart_number)).getText().toString());
		assertTrue(home.findViewById(R.id.cart_number).isShown());
	}

	@Test
	public void quantityAndDeleteChangeServerCart() throws Exception {
		serverAdd(501, 2);
		serverAdd(505, 1);
		HomePageActivity home = cartTab("花王洗发水");
		plus(home, 0);
		// The plus on row 0 raises goods 501 from 2 to 3 on the backend.
		assertTrue(Jobs.waitFor(() -> "501x3 505x1".equals(serverCart())));
		item(home, 1).findViewById(R.id.shopping_cart_iv_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Jobs.waitFor(() -> "501x3".equals(serverCart())));
		// With row 1 deleted the total is 3 × 99.00 = 297.00.
		assertTrue(Jobs.waitFor(() -> "297.00".equals(total(home))));
		assertFalse(Jobs.texts(home.findViewById(R.id.listview_shopping)).contains("花王洗发水"));
	}

	@Test
	public void quantityStopsAtStock() {
		// 未登录：商品页把兰芝水库保湿霜的全部库存25件加入购物车
		Intent intent = new Intent();
		intent.putExtra("GoodsNumber", "G311");
		CommoditydDetailsActivity page = Jobs.start(CommoditydDetailsActivity.class, intent);
		assertTrue(Jobs.shows(page, "￥169.00"));
		page.findViewById(R.id.add_to_shopping_cart).performClick();
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The quantity popup is the newest window, last in the window list.
		View popup = windows.get(windows.size() - 1);
		// Starting from 1, 24 clicks of this button bring the quantity to 25, the full stock per
		// the step comment.
		for (int i = 1; i < 25; i++) {
			popup.findViewById(R.id.popminus).performClick();
		}
		popup.findViewById(R.id.queren).performClick();
		assertEquals("25", MyApplication.getmApplication().getNoUserCartGoodsTotal());

		HomePageActivity home = cartTab("兰芝水库保湿霜");
		// Plus at full stock leaves both the row and the guest total at 25.
		plus(home, 0);
		assertEquals("25", ((TextView) item(home, 0).findViewById(R.id.edit_text)).getText().toString());
		assertEquals("25", MyApplication.getmApplication().getNoUserCartGoodsTotal());
	}

	@Test
	public void guestQuantityChangesTheRowTapped() {
		// 未登录：商品页把雪花秀滋盈面霜1件、花王洗发水2件加入购物车
		guestAdd("G301", "￥99.00", 1);
		guestAdd("G305", "￥49.00", 2);
		HomePageActivity home = cartTab("花王洗发水");
		// 编辑时取消勾选第一件，点删除又取消：只有第二件仍是选中的
		home.findViewById(R.id.alter_bottom).performClick();
		Jobs.waitFor(() -> item(home, 0).findViewById(R.id.edit_jia).isShown());
		// Unchecking row 0 and then cancelling the delete with the neutral button leaves only row
		// 1 checked.
		item(home, 0).findViewById(R.id.shopping_cart_item_checkbox).performClick();
		home.findViewById(R.id.shopping_cart_item_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Plus on row 0 and minus on row 1 must each change the row tapped, whatever its checked
		// state: 1 becomes 2 and 2 becomes 1.
		item(home, 0).findViewById(R.id.edit_jia).performClick();
		item(home, 1).findViewById(R.id.edit_jian).performClick();
		StringBuilder saved = new StringBuilder();
		for (CartItemBean bean : MyApplication.getmApplication().getCartNoUserBean()) {
			saved.append(bean.getGoodsNumber()).append('x').append(bean.getQuantity()).append(' ');
		}
		// The loop appends a space after every item, so the expected text ends with one.
		assertEquals("G301x2 G305x1 ", saved.toString());
	}

	/** 未登录时在商品页选数量加入购物车 */
	private static void guestAdd(String goodsNumber, String price, int quantity) {
		Intent intent = new Intent();
		intent.putExtra("GoodsNumber", goodsNumber);
		CommoditydDetailsActivity page = Jobs.start(CommoditydDetailsActivity.class, intent);
		assertTrue(Jobs.shows(page, price));
		page.findViewById(R.id.add_to_shopping_cart).performClick();
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		View popup = windows.get(windows.size() - 1);
		// The popup starts at 1, so quantity − 1 clicks reach the wanted count.
		for (int i = 1; i < quantity; i++) {
			popup.findViewById(R.id.popminus).performClick();
		}
		popup.findViewById(R.id.queren).performClick();
	}

	@Test
	public void settleOpensAddOrderWithCheckedItems() throws Exception {
		serverAdd(501, 1);
		serverAdd(505, 1);
		HomePageActivity home = cartTab("花王洗发水");
		// Unchecking row 1 leaves only the 99.00 item in the total.
		item(home, 1).findViewById(R.id.shopping_cart_item_checkbox).performClick();
		assertTrue(Jobs.waitFor(() -> "99.00".equals(total(home))));
		home.findViewById(R.id.shopping_cart_item_checkout).performClick();
		ShadowActivity shadow = Shadows.shadowOf(home);
		// Started Intents are taken one at a time until the order page shows up.
		assertTrue(Jobs.waitFor(() -> {
			Intent next = shadow.getNextStartedActivity();
			return next != null && AddOrderActivity.class.getName().equals(next.getComponent().getClassName());
		}));
		// Only the checked item reaches the order data.
		List<JsonMap<String, Object>> valid = MyApplication.getmApplication().getAddorderdata().getList_JsonMap("ValidList");
		assertEquals(1, valid.size());
		assertEquals("G301", valid.get(0).getString("GoodsNumber"));
	}

	@Test
	public void settleWithSoldOutItemOpensCartPage() throws Exception {
		// 25 items is the whole stock, so one unit sold elsewhere puts the cart over stock.
		serverAdd(511, 25);
		HomePageActivity home = cartTab("兰芝水库保湿霜");
		// 结算前，另一台设备上用同一账号买走了一件：库存只剩24件
		int address = JsonParser.parseString(backend.Backend.customer(Jobs.AMY)).getAsJsonObject().getAsJsonArray("Addresses").get(0).getAsJsonObject().get("DeliveryAddressId").getAsInt();
		// Posts a one-item order straight to the backend's order endpoint under the same login id,
		// as a second device would.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://api.shop.example/Order/Create/" + id).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("Json=" + java.net.URLEncoder.encode("[{\"GoodsPriceId\":511,\"Quantity\":1}]", "UTF-8") + "&DeliveryAddressId=" + address).getBytes());
		// The order must succeed, leaving 24 in stock.
		assertTrue(c.getResponseCode() == 200 && new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"IsSuccess\":true"));
		home.findViewById(R.id.shopping_cart_item_checkout).performClick();
		// With the cart over stock, checkout opens the cart page rather than the order page.
		assertTrue(Jobs.waitFor(() -> Jobs.nextStarted(ShoppingCartActivity.class.getName()) != null));
	}
}

/*
 * Robolectric tests for the goods details screen, run against the in-memory backend, with
 * Backend.reset called before each test. Each test opens the page with a GoodsNumber extra and
 * taps the same views a user would. It then checks two things: the texts on screen, and the
 * customer record that amy reads back from the backend as JSON. The quantity popup that opens from
 * add-to-cart and buy-now is found as the topmost window. The cart badge counts as empty while it
 * is hidden.
 */
package com.belmebex.herbuy101.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.AddOrderActivity;
import com.belmebex.herbuy101.activity.CollectionActivity;
import com.belmebex.herbuy101.activity.CommoditydDetailsActivity;
import com.belmebex.herbuy101.activity.ImagePagerActivity;
import com.belmebex.herbuy101.activity.LogInActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import telromex.util.used.json.JsonMap;

/** 商品详情页：名称价格、收藏与我的收藏、加入购物车、售罄、立即购买 */
@RunWith(host.HerbuyRunner.class)
public class ProductTest {

	@Before
	public void reset() {
		backend.Backend.reset();
	}

	/** 像商品列表那样打开商品详情，等服务器的价格显示出来 */
	private static CommoditydDetailsActivity open(String goodsNumber) {
		Intent intent = new Intent();
		intent.putExtra("GoodsNumber", goodsNumber);
		// If the price never appears, the assertion fails here, so no test goes on to click a page
		// whose details have not loaded.
		CommoditydDetailsActivity page = Jobs.start(CommoditydDetailsActivity.class, intent);
		assertTrue(Jobs.shows(page, "￥"));
		return page;
	}

	private static JsonObject amy() {
		// Backend.customer returns the stored record of the customer Jobs.AMY as a JSON string, so
		// tests can check what reached the server, not just what the screen shows.
		return JsonParser.parseString(backend.Backend.customer(Jobs.AMY)).getAsJsonObject();
	}

	/** 最上层的窗口：加入购物车弹出的选择数量窗口 */
	private static View popup() {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The last entry in the window list is the most recently added window, which is the
		// quantity popup as long as nothing else opened after it.
		return windows.get(windows.size() - 1);
	}

	private static String badge(CommoditydDetailsActivity page) {
		TextView number = page.findViewById(R.id.put_cart_number);
		// A hidden badge reads as "", so waitFor checks against "1" or "2" stay false until the
		// badge is actually shown.
		return number.getVisibility() == View.VISIBLE ? number.getText().toString() : "";
	}

	@Test
	public void showsNameAndPrice() {
		String texts = Jobs.texts(open("G301"));
		assertTrue(texts.contains("雪花秀滋盈面霜"));
		assertTrue(texts.contains("￥99.00"));
		assertTrue(texts.contains("￥199.00"));
	}

	@Test
	public void showsNameAndPriceAfterRotation() {
		Intent intent = new Intent();
		intent.putExtra("GoodsNumber", "G301");
		// setup drives create, start and resume; recreate then destroys and rebuilds the activity
		// as a configuration change would, and controller.get returns the new instance, so the
		// later checks run on the rebuilt page.
		ActivityController<CommoditydDetailsActivity> controller = Robolectric.buildActivity(CommoditydDetailsActivity.class, intent).setup();
		assertTrue(Jobs.shows(controller.get(), "￥99.00"));
		controller.recreate();
		assertTrue(Jobs.shows(controller.get(), "￥99.00"));
		assertTrue(Jobs.texts(controller.get()).contains("雪花秀滋盈面霜"));
	}

	@Test
	public void favouriteInCollectionUntilRemoved() {
		CommoditydDetailsActivity page = open("G305");
		page.findViewById(R.id.comodityd_details_my_pictures_text).performClick();
		// For a guest, tapping the favourite text must start LogInActivity instead of saving
		// anything.
		assertNotNull(Jobs.nextStarted(LogInActivity.class.getName()));
		// 游客登录后回到同一页再收藏
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		page.findViewById(R.id.comodityd_details_my_pictures_text).performClick();
		// The same page instance is used after login, so the tap now goes through as a member; the
		// backend list is polled because the save lands after the click returns.
		assertTrue(Jobs.shows(page, "已收藏"));
		assertTrue(Jobs.waitFor(() -> amy().getAsJsonArray("Favorites").toString().contains("305")));

		CollectionActivity list = Jobs.start(CollectionActivity.class, new Intent());
		assertTrue(Jobs.shows(list, "花王洗发水"));
		((ListView) list.findViewById(R.id.collection_lv)).getChildAt(0).performLongClick();
		// The long click on the first row must open a confirm dialog, and its positive button
		// deletes that row; the expected texts show the first row is 花王洗发水 and that 资生堂红腰子精华 is a
		// second favourite that must survive.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Jobs.waitFor(() -> !Jobs.texts(list).contains("花王洗发水")));
		assertTrue(Jobs.texts(list).contains("资生堂红腰子精华"));
		// Checked once without waiting, since the list has already dropped the row by this point.
		assertFalse(amy().getAsJsonArray("Favorites").toString().contains("305"));
	}

	@Test
	public void addToCartForGuestAndMember() {
		CommoditydDetailsActivity guest = open("G301");
		guest.findViewById(R.id.add_to_shopping_cart).performClick();
		popup().findViewById(R.id.queren).performClick();
		assertTrue(Jobs.waitFor(() -> "1".equals(badge(guest))));
		// The guest total is kept in MyApplication as a string and must match the badge.
		assertEquals("1", MyApplication.getmApplication().getNoUserCartGoodsTotal());

		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		CommoditydDetailsActivity member = open("G301");
		member.findViewById(R.id.add_to_shopping_cart).performClick();
		popup().findViewById(R.id.popminus).performClick();
		// The customer must end with a single cart line, price id 501, quantity 2, matching the
		// badge, so the minus press before confirm must not leave the line at zero.
		popup().findViewById(R.id.queren).performClick();
		assertTrue(Jobs.waitFor(() -> "2".equals(badge(member))));
		JsonArray cart = amy().getAsJsonArray("Cart");
		assertEquals(1, cart.size());
		assertEquals(501, cart.get(0).getAsJsonObject().get("GoodsPriceId").getAsInt());
		assertEquals(2, cart.get(0).getAsJsonObject().get("Quantity").getAsInt());
	}

	@Test
	public void tappedPictureOpensTheViewerWithThePictures() {
		CommoditydDetailsActivity page = open("G301");
		AdapterView<?> pictures = page.findViewById(R.id.commodityd_details_picture);
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		// Robolectric only records startActivity calls, so the recorded intent is used to build
		// the viewer by hand.
		ImagePagerActivity viewer = Jobs.start(ImagePagerActivity.class, Jobs.nextStarted(ImagePagerActivity.class.getName()));
		ViewGroup content = viewer.findViewById(android.R.id.content);
		// The viewer's first content child must be a ViewPager with at least one picture.
		assertTrue(((ViewPager) content.getChildAt(0)).getAdapter().getCount() > 0);
	}

	@Test
	public void draggingToThePicturesBeforeTheDetailsCame() {
		// 断网：商品详情没有到，用户照样上拉到第二页（图文详情）
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the details request fails; the error_msg toast is the sign that
		// the page gave up before the drag.
		Shadows.shadowOf(net).setActiveNetworkInfo(null);
		CommoditydDetailsActivity page = Jobs.start(CommoditydDetailsActivity.class, new Intent().putExtra("GoodsNumber", "G301"));
		assertTrue(Jobs.waitFor(() -> page.getString(R.string.error_msg).equals(ShadowToast.getTextOfLatestToast())));
		View drag = page.findViewById(R.id.draglayout);
		long t = SystemClock.uptimeMillis();
		int[] ys = { 500, 400, 200, 100, 100 };
		// Synthetic drag at x 100, 20 ms apart: DOWN at y 500, MOVE to 400, 200 and 100, UP at
		// 100, so a 400-pixel upward pull; index 0 is DOWN, the last index is UP, and the rest are
		// MOVE.
		for (int i = 0; i < ys.length; i++)
			drag.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		// A positive scrollY means the layout moved toward its second page, whose "图文详情" text must
		// show even without goods details.
		assertTrue(drag.getScrollY() > 0);
		assertTrue(Jobs.texts(page).contains("图文详情"));
	}

	@Test
	public void soldOutCannotBeAdded() {
		CommoditydDetailsActivity page = open("G304");
		assertTrue(Jobs.shows(page, "已售罄"));
		// Both buttons must be GONE, not just disabled, for sold-out goods.
		assertEquals(View.GONE, page.findViewById(R.id.add_to_shopping_cart).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.buy_it_now).getVisibility());
	}

	@Test
	public void buyNowOpensAddOrder() {
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		CommoditydDetailsActivity page = open("G301");
		page.findViewById(R.id.buy_it_now).performClick();
		popup().findViewById(R.id.queren).performClick();
		ShadowActivity shadow = Shadows.shadowOf(page);
		// peek waits without consuming the intent, so getNextStartedActivity can still take it for
		// the class check.
		assertTrue(Jobs.waitFor(() -> shadow.peekNextStartedActivity() != null));
		assertEquals(AddOrderActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// The order data is read back from MyApplication, where the page must have stored it; its
		// ValidList must hold exactly the one goods bought.
		List<JsonMap<String, Object>> valid = MyApplication.getmApplication().getAddorderdata().getList_JsonMap("ValidList");
		assertEquals(1, valid.size());
		assertEquals("G301", valid.get(0).getString("GoodsNumber"));
	}
}

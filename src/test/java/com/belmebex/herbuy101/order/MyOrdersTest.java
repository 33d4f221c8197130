package com.belmebex.herbuy101.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.EditItheIdInformationActivity;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.activity.LogisticsActivity;
import com.belmebex.herbuy101.activity.UserOrderDetailActivity;
import com.belmebex.herbuy101.activity.UserOrderList_New_Activity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import backend.Backend;

/** 我的订单：五个分页（上拉加载、页面重建）、取消订单、确认收货、物流、订单的身份信息（Amy 的订单 …0001 未付款、…0002 待发货、…0003 已发货、…0004 已完成） */
@RunWith(host.HerbuyRunner.class)
@Config(qualifiers = "h1600dp")
public class MyOrdersTest {

	private static final String[] STATES = { "新订单", "待发货", "已发货", "订单已完成" };
	private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
	private UserOrderList_New_Activity orders;
	private String cid;

	@Before
	public void openMyOrders() {
		Backend.reset();
		cid = Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		orders = Jobs.start(UserOrderList_New_Activity.class, new Intent());
	}

	@Test
	public void eachPageListsOnlyItsState() {
		assertEquals("1", page(R.id.top_rl_all, R.id.tv_num_pay, "1").trim());
		String all = page(R.id.top_rl_all, R.id.pull_all, STATES[3]);
		for (String state : STATES) {
			assertTrue(all.contains(state));
		}
		int[][] pages = { { R.id.top_rl_nopay, R.id.pull_nopay }, { R.id.top_rl_nosend, R.id.pull_nosend },
				{ R.id.top_rl_noget, R.id.pull_noget }, { R.id.top_rl_success, R.id.pull_success } };
		for (int i = 0; i < pages.length; i++) {
			String texts = page(pages[i][0], pages[i][1], STATES[i]);
			for (String state : STATES) {
				assertEquals(state + " on page " + i, state.equals(STATES[i]), texts.contains(state));
			}
		}
	}

	@Test
	public void cancelMovesOrderToCancelled() {
		page(R.id.top_rl_nopay, R.id.pull_nopay, STATES[0]);
		orders.findViewById(R.id.pull_nopay).findViewById(R.id.ordercancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		assertTrue(Jobs.waitFor(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(5, order(today + "0001").get("OrderStatus").getAsInt());
		// 刷新后仍是未付款订单，显示“订单已取消”，不再能取消或支付
		assertTrue(Jobs.waitFor(() -> Jobs.texts(orders.findViewById(R.id.pull_nopay)).contains("订单已取消")));
		assertFalse(Jobs.texts(orders.findViewById(R.id.pull_nopay)).contains("去支付"));
		assertFalse(Backend.overHttp("Order/GetList") || Backend.overHttp("Order/Cancel"));
	}

	@Test
	public void confirmReceiptMovesSentOrderOn() {
		page(R.id.top_rl_noget, R.id.pull_noget, STATES[2]);
		orders.findViewById(R.id.pull_noget).findViewById(R.id.sureget).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
		assertTrue(Jobs.waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(6, order(today + "0003").get("OrderStatus").getAsInt());
		assertTrue(Jobs.waitFor(() -> !Jobs.texts(orders.findViewById(R.id.pull_noget)).contains(STATES[2])));
		assertFalse(Backend.overHttp("Order/GetList") || Backend.overHttp("Order/ConfirmReceipt"));
		// 待收货页空了：“去逛逛”回到首页
		View buy = orders.findViewById(R.id.pull_noget).findViewById(R.id.shopping_cart_home_buy);
		assertTrue(buy.isShown());
		buy.performClick();
		assertEquals(HomePageActivity.class.getName(), next(orders).getComponent().getClassName());
		assertTrue(orders.isFinishing());
	}

	@Test
	public void reloadAfterPullUpListsFirstPage() throws Exception {
		placeOrders(11, true);
		orders = Jobs.start(UserOrderList_New_Activity.class, new Intent());
		// 全部页 15 单；待收货页 12 单，在全部页确认收货一单后剩 11 单
		int[][] pages = { { R.id.top_rl_all, R.id.pull_all, 15 }, { R.id.top_rl_noget, R.id.pull_noget, 11 } };
		for (int[] p : pages) {
			page(p[0], p[1], STATES[2]);
			pullUp(p[1]);
			assertTrue(Jobs.waitFor(() -> rows(p[1]) == p[2]));
			orders.findViewById(p[1]).findViewById(R.id.sureget).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
			// 确认收货后刷新：从第一页重新列出，不只剩后面那一页
			assertTrue(Jobs.waitFor(() -> rows(p[1]) != p[2]));
			assertEquals(10, rows(p[1]));
		}
	}

	@Test
	public void pullUpAfterNoNetworkLoadsTheMissingPage() throws Exception {
		placeOrders(11, false);
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		Shadows.shadowOf(manager).setActiveNetworkInfo(null);
		orders = Jobs.start(UserOrderList_New_Activity.class, new Intent());
		assertTrue(Jobs.waitFor(() -> orders.findViewById(R.id.pull_all) != null && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
		// 首页没加载到，网络恢复后上拉：列出第一页
		Shadows.shadowOf(manager).setActiveNetworkInfo(network);
		pullUp(R.id.pull_all);
		assertTrue(Jobs.waitFor(() -> rows(R.id.pull_all) == 10));
		// 上拉失败后再上拉：列出第二页，不跳页
		Shadows.shadowOf(manager).setActiveNetworkInfo(null);
		pullUp(R.id.pull_all);
		PullToRefreshListView all = orders.findViewById(R.id.pull_all);
		assertTrue(Jobs.waitFor(() -> !all.isRefreshing()));
		Shadows.shadowOf(manager).setActiveNetworkInfo(network);
		pullUp(R.id.pull_all);
		assertTrue(Jobs.waitFor(() -> !all.isRefreshing()));
		assertEquals(15, rows(R.id.pull_all));
	}

	@Test
	public void unpaidPageSurvivesRecreation() {
		ActivityController<UserOrderList_New_Activity> screen = Robolectric.buildActivity(UserOrderList_New_Activity.class, new Intent()).setup();
		orders = screen.get();
		page(R.id.top_rl_nopay, R.id.pull_nopay, STATES[0]);
		// 系统重建（如旋转屏幕）后，待付款页仍列出订单，新头部仍显示待付款数量
		orders = screen.recreate().get();
		assertEquals("1", page(R.id.top_rl_nopay, R.id.tv_num_pay, "1").trim());
		page(R.id.top_rl_nopay, R.id.pull_nopay, STATES[0]);
	}

	@Test
	public void logisticsListsRoute() {
		page(R.id.top_rl_noget, R.id.pull_noget, STATES[2]);
		orders.findViewById(R.id.pull_noget).findViewById(R.id.logistic).performClick();
		LogisticsActivity logistics = Jobs.start(LogisticsActivity.class, next(orders));
		assertTrue(Jobs.shows(logistics, "SF" + today + "0003"));
		String texts = Jobs.texts(logistics);
		assertTrue(texts.contains("上海转运中心  快件已发出"));
		assertTrue(texts.contains("上海  快件已揽收"));
	}

	@Test
	public void idNumberIsCheckedAndSaved() {
		page(R.id.top_rl_nopay, R.id.pull_nopay, STATES[0]);
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.pull_nopay)).getRefreshableView();
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(row), row, 0);
		UserOrderDetailActivity detail = Jobs.start(UserOrderDetailActivity.class, next(orders));
		assertTrue(Jobs.shows(detail, "3101**********1234"));
		detail.findViewById(R.id.order_detail_tv_isfull).performClick();
		EditItheIdInformationActivity edit = Jobs.start(EditItheIdInformationActivity.class, next(detail));
		EditText number = edit.findViewById(R.id.edit_ithe_id_information_scroll_edit);
		assertTrue(Jobs.waitFor(() -> "310101199001011234".equals(number.getText().toString())));

		number.setText("110105194912310021");
		edit.findViewById(R.id.edit_accomplish).performClick();
		assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		number.setText("11010519491231002X");
		edit.findViewById(R.id.edit_accomplish).performClick();
		assertTrue(Jobs.waitFor(edit::isFinishing));
		assertEquals("身份信息修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("11010519491231002X", order(today + "0001").get("IdentityNumber").getAsString());
	}

	/** 点分页的标签，等该页列出 expected；返回该页的文字 */
	private String page(int tab, int list, String expected) {
		orders.findViewById(tab).performClick();
		assertTrue(Jobs.waitFor(() -> Jobs.texts(orders.findViewById(list)).contains(expected)));
		return Jobs.texts(orders.findViewById(list));
	}

	/** 把列表滑到底，再用手指往上拉（上拉加载更多）；列表空着时手指从“去逛逛”上拉起 */
	private void pullUp(int list) {
		PullToRefreshListView pull = orders.findViewById(list);
		ListView rows = pull.getRefreshableView();
		while (rows.canScrollList(1)) {
			rows.scrollListBy(rows.getHeight() / 2);
		}
		View buy = pull.findViewById(R.id.shopping_cart_home_buy);
		int[] at = new int[2], from = new int[2];
		buy.getLocationInWindow(at);
		pull.getLocationInWindow(from);
		long t = SystemClock.uptimeMillis();
		int x = pull.getWidth() / 2, y = buy.isShown() ? at[1] - from[1] + buy.getHeight() / 2 : pull.getHeight() - 10;
		for (int dy = 0; dy <= 600; dy += 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, dy == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y - dy, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 600, 0));
		assertTrue(pull.isRefreshing());
	}

	/** 列表里的订单行数 */
	private int rows(int list) {
		ListView rows = ((PullToRefreshListView) orders.findViewById(list)).getRefreshableView();
		return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** 经服务器的下单路由给 Amy 再下 n 单（一瓶洗发水，寄往默认地址）；sent 时再付款、发货 */
	private void placeOrders(int n, boolean sent) throws Exception {
		JsonObject amy = JsonParser.parseString(Backend.customer(Jobs.AMY)).getAsJsonObject();
		String body = "{\"Json\":[{\"GoodsPriceId\":505,\"Quantity\":1}],\"DeliveryAddressId\":"
				+ amy.getAsJsonArray("Addresses").get(0).getAsJsonObject().get("DeliveryAddressId") + "}";
		for (int i = 0; i < n; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop.example/Order/Create/" + cid).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
			String number = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject().get("OrderNumber").getAsString();
			assertTrue(!sent || Backend.markPaid(number) && Backend.markSent(number) != null);
		}
	}

	private static Intent next(Activity activity) {
		Jobs.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	private static JsonObject order(String number) {
		return JsonParser.parseString(Backend.order(number)).getAsJsonObject();
	}
}

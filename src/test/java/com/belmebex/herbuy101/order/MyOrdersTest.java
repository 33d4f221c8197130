/*
 * Checks the order list screens against the orders Backend holds for Amy. Before each test,
 * Backend is reset, Amy is logged in and the five-tab list is opened. Tests that seed more orders
 * through createOrder or placeOrders reopen the list so the new orders load. The page() helper
 * switches tabs and waits for a label. pullUp() fakes a finger drag that triggers load-more, and
 * rows() counts order rows without headers or footers. The class runs on a 1600dp-tall screen;
 * only the scrolling test overrides it to 640dp so that its list must scroll.
 */
package com.belmebex.herbuy101.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.android.msp.demo.paydemo.PayDemoActivity;
import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.EditItheIdInformationActivity;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.activity.LogisticsActivity;
import com.belmebex.herbuy101.activity.UserOrderDetailActivity;
import com.belmebex.herbuy101.activity.UserOrderListActivity;
import com.belmebex.herbuy101.activity.UserOrderList_New_Activity;
import com.belmebex.herbuy101.util.HttpConnUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import backend.Backend;

import telromex.util.used.json.JsonMap;
import telromex.util.used.loading.LoadingDataDialog;

/** 我的订单：五个分页（上拉加载、页面重建）、取消订单、确认收货、物流、订单的身份信息（Amy 的订单 …0001 未付款、…0002 待发货、…0003 已发货、…0004 已完成） */
@RunWith(host.HerbuyRunner.class)
@Config(qualifiers = "h1600dp")
public class MyOrdersTest {

	/**
	 * State labels in the same order as the state tabs in eachPageListsOnlyItsState: index 0 is
	 * the unpaid tab and index 3 the completed tab.
	 */
	private static final String[] STATES = { "新订单", "待发货", "已发货", "订单已完成" };
	/**
	 * Order numbers are today's date followed by a four-digit sequence; for example, today +
	 * "0003" is Amy's sent order.
	 */
	private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
	private UserOrderList_New_Activity orders;

	@Before
	public void openMyOrders() {
		Backend.reset();
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		orders = Jobs.start(UserOrderList_New_Activity.class, new Intent());
	}

	@Test
	public void eachPageListsOnlyItsState() {
		// tv_num_pay shows the unpaid count; Amy starts with one unpaid order, so it reads 1.
		assertEquals("1", page(R.id.top_rl_all, R.id.tv_num_pay, "1").trim());
		// The all tab must show every state label; the wait lasts until the completed order has
		// loaded.
		String all = page(R.id.top_rl_all, R.id.pull_all, STATES[3]);
		for (String state : STATES) {
			assertTrue(all.contains(state));
		}
		int[][] pages = { { R.id.top_rl_nopay, R.id.pull_nopay }, { R.id.top_rl_nosend, R.id.pull_nosend },
				{ R.id.top_rl_noget, R.id.pull_noget }, { R.id.top_rl_success, R.id.pull_success } };
		for (int i = 0; i < pages.length; i++) {
			String texts = page(pages[i][0], pages[i][1], STATES[i]);
			for (String state : STATES) {
				// On tab i only STATES[i] may appear. For example, on the unpaid tab (i = 0) the
				// unpaid label is required and the other three labels must be absent.
				assertEquals(state + " on page " + i, state.equals(STATES[i]), texts.contains(state));
			}
		}
	}

	@Test
	public void cancelMovesOrderToCancelled() {
		page(R.id.top_rl_nopay, R.id.pull_nopay, STATES[0]);
		orders.findViewById(R.id.pull_nopay).findViewById(R.id.ordercancel).performClick();
		// Clicks the confirm button of the dialog that the cancel click opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		assertTrue(Jobs.waitFor(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast())));
		// Backend records status 5 for the cancelled order 0001.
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
		// Receipt confirmation uses a different confirm button id than cancellation does.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
		assertTrue(Jobs.waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast())));
		// After the receipt is confirmed, order 0003 has status 6 and must drop off the sent tab
		// once the tab refreshes.
		assertEquals(6, order(today + "0003").get("OrderStatus").getAsInt());
		assertTrue(Jobs.waitFor(() -> !Jobs.texts(orders.findViewById(R.id.pull_noget)).contains(STATES[2])));
		assertFalse(Backend.overHttp("Order/GetList") || Backend.overHttp("Order/ConfirmReceipt"));
		// 待收货页空了：“去逛逛”回到首页
		View buy = orders.findViewById(R.id.pull_noget).findViewById(R.id.shopping_cart_home_buy);
		// With the sent tab empty, its empty view with the go-shopping button is shown. Clicking
		// the button starts the home page and finishes the list.
		assertTrue(buy.isShown());
		buy.performClick();
		assertEquals(HomePageActivity.class.getName(), next(orders).getComponent().getClassName());
		assertTrue(orders.isFinishing());
	}

	@Test
	public void reloadAfterPullUpListsFirstPage() throws Exception {
		// Eleven orders are paid and sent, on top of the four seeded ones.
		placeOrders(11, true);
		orders = Jobs.start(UserOrderList_New_Activity.class, new Intent());
		// 全部页 15 单；待收货页 12 单，在全部页确认收货一单后剩 11 单
		int[][] pages = { { R.id.top_rl_all, R.id.pull_all, 15 }, { R.id.top_rl_noget, R.id.pull_noget, 11 } };
		for (int[] p : pages) {
			page(p[0], p[1], STATES[2]);
			pullUp(p[1]);
			// Before the pull-up only the first page of 10 rows is listed; the pull-up brings the
			// full count.
			assertTrue(Jobs.waitFor(() -> rows(p[1]) == p[2]));
			orders.findViewById(p[1]).findViewById(R.id.sureget).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
			// 确认收货后刷新：从第一页重新列出，不只剩后面那一页
			assertTrue(Jobs.waitFor(() -> rows(p[1]) != p[2]));
			// The reload lists the first page again. On the all tab, for example, 15 rows must
			// become 10, not the 5 rows of the second page.
			assertEquals(10, rows(p[1]));
		}
	}

	@Test
	public void pullUpAfterNoNetworkLoadsTheMissingPage() throws Exception {
		// Eleven unpaid orders plus the four seeded ones give 15: one full page of 10 and a second
		// page of 5.
		placeOrders(11, false);
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// The original network info is kept so it can be restored later; null makes the app see no
		// active network.
		Shadows.shadowOf(manager).setActiveNetworkInfo(null);
		orders = Jobs.start(UserOrderList_New_Activity.class, new Intent());
		// Waits until the screen exists and no dialog is still showing, meaning the failed first
		// load has ended.
		assertTrue(Jobs.waitFor(() -> orders.findViewById(R.id.pull_all) != null && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
		// 首页没加载到，网络恢复后上拉：列出第一页
		Shadows.shadowOf(manager).setActiveNetworkInfo(network);
		pullUp(R.id.pull_all);
		assertTrue(Jobs.waitFor(() -> rows(R.id.pull_all) == 10));
		// 上拉失败后再上拉：列出第二页，不跳页
		Shadows.shadowOf(manager).setActiveNetworkInfo(null);
		pullUp(R.id.pull_all);
		PullToRefreshListView all = orders.findViewById(R.id.pull_all);
		// The failed pull-up must leave its refreshing state before the next pull-up can start.
		assertTrue(Jobs.waitFor(() -> !all.isRefreshing()));
		Shadows.shadowOf(manager).setActiveNetworkInfo(network);
		pullUp(R.id.pull_all);
		assertTrue(Jobs.waitFor(() -> !all.isRefreshing()));
		// 15 rows means the second page loaded on the retry, with no page skipped.
		assertEquals(15, rows(R.id.pull_all));
	}

	@Test
	public void unpaidPageSurvivesRecreation() {
		// The screen is built with a controller so the same screen can be recreated.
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
		// The logistics page is started with the intent the list asked to start. It must show SF
		// followed by order number …0003.
		LogisticsActivity logistics = Jobs.start(LogisticsActivity.class, next(orders));
		assertTrue(Jobs.shows(logistics, "SF" + today + "0003"));
		String texts = Jobs.texts(logistics);
		assertTrue(texts.contains("上海转运中心  快件已发出"));
		assertTrue(texts.contains("上海  快件已揽收"));
	}

	@Test
	public void idNumberIsCheckedAndSaved() {
		// The detail page shows the stored ID number masked; the edit page loads the full number
		// into its field, hence the wait.
		UserOrderDetailActivity detail = Jobs.start(UserOrderDetailActivity.class, openFirstUnpaid());
		assertTrue(Jobs.shows(detail, "3101**********1234"));
		detail.findViewById(R.id.order_detail_tv_isfull).performClick();
		EditItheIdInformationActivity edit = Jobs.start(EditItheIdInformationActivity.class, next(detail));
		EditText number = edit.findViewById(R.id.edit_ithe_id_information_scroll_edit);
		assertTrue(Jobs.waitFor(() -> "310101199001011234".equals(number.getText().toString())));

		number.setText("110105194912310021");
		edit.findViewById(R.id.edit_accomplish).performClick();
		// This number is refused by the format check: a toast appears and the page stays open.
		assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		number.setText("11010519491231002X");
		edit.findViewById(R.id.edit_accomplish).performClick();
		// The number ending in X is accepted, the page finishes, and the value is written to order
		// 0001.
		assertTrue(Jobs.waitFor(edit::isFinishing));
		assertEquals("身份信息修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("11010519491231002X", order(today + "0001").get("IdentityNumber").getAsString());
	}

	@Test
	public void failedDetailClosesTheLoadingDialog() {
		// The detail intent is captured while the network is still up, so only the detail request
		// fails.
		Intent open = openFirstUnpaid();
		// 断网：订单详情请求失败，提示后加载框关掉
		Shadows.shadowOf((ConnectivityManager) orders.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UserOrderDetailActivity detail = Jobs.start(UserOrderDetailActivity.class, open);
		assertTrue(Jobs.waitFor(() -> "请求失败,请重试".equals(ShadowToast.getTextOfLatestToast())));
		// The latest dialog is the loading dialog; it must be dismissed, not left showing, while
		// the detail page itself stays open.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDataDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(detail.isFinishing());
	}

	/** 我的账户“我的订单”的订单列表：支付宝付款成功后三个分页从第一页重新载入 */
	@Test
	public void paidOrderLeavesTheUnpaidTab() throws Exception {
		// A new order with pay code 120 gives Amy two unpaid orders: this one and 0001.
		String number = createOrder(120);
		UserOrderListActivity list = Jobs.start(UserOrderListActivity.class, new Intent());
		ListView nopay = list.findViewById(R.id.u_o_lv_nopay_order);
		assertTrue(Jobs.waitFor(() -> rows(nopay) == 2));
		list.findViewById(R.id.u_o_rl_top_no_pay_order).performClick();
		assertTrue(Jobs.waitFor(() -> nopay.getChildCount() > 1));
		// Backend marks the order paid, and the payment result is set to paid before the pay
		// button is clicked. After the refresh, the unpaid tab holds only 0001.
		Backend.markPaid(number);
		PayDemoActivity.setNextResultPaid(true);
		// 新的订单在最前
		nopay.getChildAt(nopay.getHeaderViewsCount()).findViewById(R.id.item_o_l_tv_red_botton).performClick();
		assertTrue(Jobs.waitFor(() -> rows(nopay) == 1));
		assertEquals(today + "0001", listed(nopay, 0));
	}

	/** 同一列表：每个分页记自己的末页条数；“待付款”刷新成空后“全部”仍能加载更多 */
	@Test
	public void eachTabLoadsMoreOnItsOwn() throws Exception {
		// Eleven new unpaid orders plus the four seeded ones make 15 orders, 12 unpaid and 3 paid.
		// The first pages therefore show 10, 10 and 3 rows.
		for (int i = 0; i < 11; i++) createOrder(20);
		UserOrderListActivity list = Jobs.start(UserOrderListActivity.class, new Intent());
		ListView all = list.findViewById(R.id.u_o_lv_all_order), nopay = list.findViewById(R.id.u_o_lv_nopay_order);
		assertTrue(Jobs.waitFor(() -> rows(all) == 10 && rows(nopay) == 10 && rows(list.findViewById(R.id.u_o_lv_paied_order)) == 3));
		// Marking every order paid empties the unpaid tab on its next refresh, while the all tab
		// still has 5 orders left to load.
		for (JsonElement o : JsonParser.parseString(Backend.customer(Jobs.AMY)).getAsJsonObject().getAsJsonArray("Orders"))
			Backend.markPaid(o.getAsJsonObject().get("OrderNumber").getAsString());
		list.findViewById(R.id.u_o_rl_top_no_pay_order).performClick();
		assertTrue(Jobs.waitFor(() -> nopay.getChildCount() > 1));
		Jobs.pull(nopay);
		assertTrue(Jobs.waitFor(() -> rows(nopay) == 0));
		list.findViewById(R.id.u_o_rl_top_all_order).performClick();
		// The adapter's last item is the footer; building its view yields the load-more row, whose
		// first child is clicked.
		ViewGroup footer = (ViewGroup) all.getAdapter().getView(all.getAdapter().getCount() - 1, null, all);
		assertEquals("查看更多", Jobs.texts(footer).trim());
		footer.getChildAt(0).performClick();
		// The all tab still loads its second page after the unpaid tab refreshed to empty, giving
		// 10 + 5 = 15 rows.
		assertTrue(Jobs.waitFor(() -> rows(all) == 15));
		assertFalse(Backend.overHttp("Order/GetList"));
	}

	@Test
	@Config(qualifiers = "h640dp")
	public void scrolledRowsShowOnlyTheirOwnState() throws Exception {
		// Amy 参加 Bob 已满的抱团并下单：未付款的抱团订单排在最前
		String id = MyApplication.getmApplication().getUserId_2();
		JsonObject team = JsonParser.parseString(post("GroupBuying/Join/5M7Q9R", "CustomerId", id)).getAsJsonObject();
		JsonObject address = JsonParser.parseString(Backend.customer(Jobs.AMY)).getAsJsonObject().getAsJsonArray("Addresses").get(0).getAsJsonObject();
		// The team id from the join answer and Amy's first address id go into the group order,
		// with pay code 20.
		post("GroupBuying/CreateOrder/" + team.get("GroupBuyingTeamId").getAsInt(), "CustomerId", id, "PayCode", "20", "DeliveryAddressId", address.get("DeliveryAddressId").getAsString());
		orders = Jobs.start(UserOrderList_New_Activity.class, new Intent());
		page(R.id.top_rl_all, R.id.pull_all, STATES[0]);
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.pull_all)).getRefreshableView();
		// 上下滚动，条目被复用：待发货订单的“订单正在处理”不能留到别的订单上
		for (int dy : new int[] { 200, 200, 200, 200, -200, -200, -200, -200 }) {
			list.scrollListBy(dy);
			// The condition is constant true and its result is not checked; the assertion below
			// runs after the call returns.
			Jobs.waitFor(() -> true);
			assertFalse(Jobs.texts(list).contains("订单正在处理"));
		}
		// The group order must still be listed after all the scrolling.
		assertTrue(Jobs.texts(list).contains("抱团订单"));
	}

	/** Amy 用默认地址下一单（501 一件），返回订单号；payCode 120 支付宝，20 微信 */
	private static String createOrder(int payCode) throws Exception {
		// Orders one piece of GoodsPriceId 501 to address 101 with the given pay code, and returns
		// the OrderNumber from the answer.
		String answer = post("Order/Create/" + MyApplication.getmApplication().getUserId_2(), "Json", "[{\"GoodsPriceId\":501,\"Quantity\":1}]",
				"DeliveryAddressId", "101", "PayCode", "" + payCode);
		return JsonParser.parseString(answer).getAsJsonObject().get("OrderNumber").getAsString();
	}

	/** 向服务器的路由发表单（名、值交替），返回答复 */
	private static String post(String route, String... form) throws Exception {
		List<NameValuePair> pairs = new java.util.ArrayList<NameValuePair>();
		// form is read two entries at a time, so it must have even length; for example,
		// ("CustomerId", id) becomes one pair.
		for (int i = 0; i < form.length; i += 2) pairs.add(new BasicNameValuePair(form[i], form[i + 1]));
		return HttpConnUtil.goPost("http://api.shop.example/" + route, pairs);
	}

	/** 列表的订单行数（不算头和底） */
	private static int rows(ListView list) {
		// Returns -1 before an adapter is set, so a wait for a count cannot pass too early. For
		// example, 12 adapter items with one header and one footer give 10 rows.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 列表第 i 行的订单号 */
	private static String listed(ListView list, int i) {
		// The row index is offset by the header count; each adapter item is a JsonMap holding
		// OrderNumber.
		return ((JsonMap<?, ?>) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).get("OrderNumber").toString();
	}

	/** 点分页的标签，等该页列出 expected；返回该页的文字 */
	private String page(int tab, int list, String expected) {
		orders.findViewById(tab).performClick();
		// The text is read again after the wait, so it reflects the list once expected has
		// appeared.
		assertTrue(Jobs.waitFor(() -> Jobs.texts(orders.findViewById(list)).contains(expected)));
		return Jobs.texts(orders.findViewById(list));
	}

	/** 把列表滑到底，再用手指往上拉（上拉加载更多）；列表空着时手指从“去逛逛”上拉起 */
	private void pullUp(int list) {
		PullToRefreshListView pull = orders.findViewById(list);
		ListView rows = pull.getRefreshableView();
		// Scrolls half a list height at a time until the list cannot scroll further down, so the
		// drag starts at the end.
		while (rows.canScrollList(1)) {
			rows.scrollListBy(rows.getHeight() / 2);
		}
		View buy = pull.findViewById(R.id.shopping_cart_home_buy);
		int[] at = new int[2], from = new int[2];
		buy.getLocationInWindow(at);
		pull.getLocationInWindow(from);
		long t = SystemClock.uptimeMillis();
		// The drag starts at the centre of the go-shopping button when the empty view is shown,
		// else 10px above the pull view's bottom. Both positions are taken relative to the pull
		// view.
		int x = pull.getWidth() / 2, y = buy.isShown() ? at[1] - from[1] + buy.getHeight() / 2 : pull.getHeight() - 10;
		// Dispatches 31 events: a down at dy 0 and 30 moves, each 20px higher, for 600px of upward
		// drag. All of them carry the same time t.
		for (int dy = 0; dy <= 600; dy += 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, dy == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y - dy, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 600, 0));
		// A refresh must have started, or the drag was not taken as a pull-up.
		assertTrue(pull.isRefreshing());
	}

	/** 分页列表里的订单行数 */
	private int rows(int list) {
		return rows(((PullToRefreshListView) orders.findViewById(list)).getRefreshableView());
	}

	/** 给 Amy 再下 n 单；sent 时再付款、发货 */
	private static void placeOrders(int n, boolean sent) throws Exception {
		for (int i = 0; i < n; i++) {
			String number = createOrder(20);
			// When sent is false, the short-circuit skips payment and shipping; when it is true,
			// both must succeed.
			assertTrue(!sent || Backend.markPaid(number) && Backend.markSent(number) != null);
		}
	}

	/** 待付款页点第一单，返回它打开订单详情的 Intent */
	private Intent openFirstUnpaid() {
		page(R.id.top_rl_nopay, R.id.pull_nopay, STATES[0]);
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.pull_nopay)).getRefreshableView();
		int row = list.getHeaderViewsCount();
		// Clicks the first order row below any header rows.
		list.performItemClick(list.getChildAt(row), row, 0);
		return next(orders);
	}

	private static Intent next(Activity activity) {
		// peek leaves the intent queued for the get below, which removes it; the wait's result is
		// not checked.
		Jobs.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	private static JsonObject order(String number) {
		return JsonParser.parseString(Backend.order(number)).getAsJsonObject();
	}
}

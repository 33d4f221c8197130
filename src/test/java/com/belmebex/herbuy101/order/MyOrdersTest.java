package com.belmebex.herbuy101.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.EditItheIdInformationActivity;
import com.belmebex.herbuy101.activity.LogisticsActivity;
import com.belmebex.herbuy101.activity.UserOrderDetailActivity;
import com.belmebex.herbuy101.activity.UserOrderList_New_Activity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import backend.Backend;

/** 我的订单：五个分页、取消订单、确认收货、物流、订单的身份信息（Amy 的订单 …0001 未付款、…0002 待发货、…0003 已发货、…0004 已完成） */
@RunWith(host.HerbuyRunner.class)
@Config(qualifiers = "h1600dp")
public class MyOrdersTest {

	private static final String[] STATES = { "新订单", "待发货", "已发货", "订单已完成" };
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

	@Test
	@Config(qualifiers = "h640dp")
	public void scrolledRowsShowOnlyTheirOwnState() throws Exception {
		// Amy 参加 Bob 已满的抱团并下单：未付款的抱团订单排在最前
		String id = MyApplication.getmApplication().getUserId_2();
		JsonObject team = JsonParser.parseString(post("GroupBuying/Join/5M7Q9R", "CustomerId=" + id)).getAsJsonObject();
		JsonObject address = JsonParser.parseString(Backend.customer(Jobs.AMY)).getAsJsonObject().getAsJsonArray("Addresses").get(0).getAsJsonObject();
		post("GroupBuying/CreateOrder/" + team.get("GroupBuyingTeamId").getAsInt(), "CustomerId=" + id + "&PayCode=20&DeliveryAddressId=" + address.get("DeliveryAddressId").getAsInt());
		orders = Jobs.start(UserOrderList_New_Activity.class, new Intent());
		page(R.id.top_rl_all, R.id.pull_all, STATES[0]);
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.pull_all)).getRefreshableView();
		// 上下滚动，条目被复用：待发货订单的“订单正在处理”不能留到别的订单上
		for (int dy : new int[] { 200, 200, 200, 200, -200, -200, -200, -200 }) {
			list.scrollListBy(dy);
			Jobs.waitFor(() -> true);
			assertFalse(Jobs.texts(list).contains("订单正在处理"));
		}
		assertTrue(Jobs.texts(list).contains("抱团订单"));
	}

	private static String post(String route, String form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://api.shop.example/" + route).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes());
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** 点分页的标签，等该页列出 expected；返回该页的文字 */
	private String page(int tab, int list, String expected) {
		orders.findViewById(tab).performClick();
		assertTrue(Jobs.waitFor(() -> Jobs.texts(orders.findViewById(list)).contains(expected)));
		return Jobs.texts(orders.findViewById(list));
	}

	private static Intent next(Activity activity) {
		Jobs.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	private static JsonObject order(String number) {
		return JsonParser.parseString(Backend.order(number)).getAsJsonObject();
	}
}

/*
 * Drives the group-buying screens under the HerbuyRunner and checks both what they display and
 * what the backend fake records afterwards. Each test starts from freshly reset backend data and
 * logs in as a seeded customer. It opens pages with Jobs.start and passes each started intent on
 * by hand to the next activity. The team helper reads a customer's teams back from the
 * backend.Backend.customer JSON. The join helper enters a team code through the product page's
 * dialog, and the item helper opens a product page the way a list click would. Assertions on team
 * status values, member counts and order fields tie the UI actions to server-side state.
 */
package com.belmebex.herbuy101.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.message.BasicNameValuePair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.msp.demo.paydemo.PayDemoActivity;
import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.AddBulkOrderActivity;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.activity.MeansOfProgressActivity;
import com.belmebex.herbuy101.activity.ProductDetailActivity;
import com.belmebex.herbuy101.activity.UserHundleListActivity;
import com.belmebex.herbuy101.util.HttpConnUtil;
import com.belmebex.herbuy101.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** 我要抱团：列表、开团与参团、满团、抱团订单 (issue 17) */
@RunWith(host.HerbuyRunner.class)
public class GroupBuyingTest {

	/** 第三位种子顾客（没有抱团） */
	private static final String CAT = "13600136000";

	/**
	 * Runs before every test so each one sees the same seed data. Several tests rely on BOB's team
	 * 5M7Q9R having room for exactly one more member, since a single join fills it to two.
	 */
	@Before
	public void reset() {
		backend.Backend.reset();
	}

	/** 顾客在服务器上的团（按口令） */
	private static JsonObject team(String mobile, String code) {
		// Parses the customer's JSON on every call and scans its Teams array for a matching
		// TeamCode. It returns null when the customer has no team with that code, which
		// aFullTeamCannotBeJoined uses to show a rejected join left no record.
		for (var t : JsonParser.parseString(backend.Backend.customer(mobile)).getAsJsonObject().getAsJsonArray("Teams"))
			if (t.getAsJsonObject().get("TeamCode").getAsString().equals(code)) return t.getAsJsonObject();
		return null;
	}

	/** 活动详情页，像从列表点开一样 */
	private static ProductDetailActivity item(String id) {
		// The item id travels in the GroupBuyingItemId extra.
		Intent intent = new Intent();
		intent.putExtra("GroupBuyingItemId", id);
		ProductDetailActivity page = Jobs.start(ProductDetailActivity.class, intent);
		// Waits for the bottom reminder text to become non-empty, taken as the sign that the item
		// has loaded, so callers do not click the bottom buttons too early.
		assertTrue(Jobs.waitFor(() -> ((TextView) page.findViewById(R.id.iv_bottom_remind)).getText().length() > 0));
		return page;
	}

	/** 登录后在活动详情页“有口令参团”输入口令 */
	private static ProductDetailActivity join(String mobile, String id, String code) {
		// Login comes first so the detail page opened next belongs to this customer.
		Jobs.login(mobile, Jobs.PASSWORD);
		ProductDetailActivity page = item(id);
		AtomicInteger keyboard = new AtomicInteger();
		// Counts every soft-keyboard visibility change reported to the shadow InputMethodManager.
		// The dialog is treated as ready for input only after the handler has fired at least once.
		shadowOf((InputMethodManager) page.getSystemService(Context.INPUT_METHOD_SERVICE)).setSoftInputVisibilityHandler(v -> keyboard.incrementAndGet());
		page.findViewById(R.id.iv_bottom_remind_layout).performClick();
		// The reminder click is expected to open the code-entry AlertDialog, taken as the latest
		// one Robolectric recorded.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Jobs.waitFor(() -> keyboard.get() > 0));
		((EditText) dialog.findViewById(R.id.pwd_ed)).setText(code);
		// Confirms the code with ok_bt. The following wait for the dialog to close is not
		// asserted, so each caller checks the outcome itself through started intents, toasts or
		// backend state.
		dialog.findViewById(R.id.ok_bt).performClick();
		Jobs.waitFor(() -> !dialog.isShowing());
		return page;
	}

	/** 列表每一行显示的文字（图片替身不缓存，行高可能过时，只排出部分行，所以逐行取） */
	private static String rows(ListView list) {
		// Renders each row with getView(i, null, list) so that every adapter row is read, not only
		// the children the ListView has laid out. For N adapter rows the result is their N texts
		// concatenated in order.
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(Jobs.texts(list.getAdapter().getView(i, null, list)));
		return out.toString();
	}

	@Test
	public void tabListsTheGroupGoods() {
		// Opens the home page directly and switches to the group tab, which holds the
		// current-period list and the next-period list.
		HomePageActivity home = Jobs.start(HomePageActivity.class, new Intent());
		home.findViewById(R.id.btn_light_life).performClick();
		ListView currentList = home.findViewById(R.id.my_neighbors_current), nextList = home.findViewById(R.id.my_neighbors_next);
		assertTrue(Jobs.waitFor(() -> nextList.getAdapter() != null));
		String current = rows(currentList), next = rows(nextList);
		// Seed data expected: period 12 with two participants and three goods, and period 13 with
		// a sale-start notice and two goods.
		assertTrue(current.contains("第12期") && current.contains("已有2人参团"));
		assertTrue(current.contains("雪花秀滋盈面霜") && current.contains("义美凤梨酥") && current.contains("花王洗发水"));
		assertTrue(next.contains("第13期") && next.contains("开售") && next.contains("兰芝水库保湿霜") && next.contains("天仁高山乌龙茶"));
	}

	@Test
	public void startingATeamAndASecondCustomerJoiningFillsIt() {
		// AMY starts a new team on item 22 with the share button, which must start the progress
		// activity. That intent is replayed with Jobs.start so the progress page can be inspected.
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		ProductDetailActivity amy = item("22");
		amy.findViewById(R.id.iv_bottom_share_layout).performClick();
		assertTrue(Jobs.waitFor(() -> shadowOf(amy).peekNextStartedActivity() != null));
		MeansOfProgressActivity progress = Jobs.start(MeansOfProgressActivity.class, shadowOf(amy).getNextStartedActivity());
		// The new team's code is read from the screen. It is used both to look the team up on the
		// server and for the second customer to join with.
		String code = ((TextView) progress.findViewById(R.id.mop_tv_str_means_of_password)).getText().toString();
		assertTrue(Jobs.texts(progress).contains("还差1人即可成团"));
		// The team's status reads 10 while it is one member short, and 20 after CAT's join below
		// fills it.
		assertEquals(10, team(Jobs.AMY, code).get("TeamStatus").getAsInt());

		// CAT has no team of its own, so joining by code is its only way into this team.
		ProductDetailActivity cat = join(CAT, "22", code);
		assertTrue(Jobs.waitFor(() -> shadowOf(cat).peekNextStartedActivity() != null));
		Intent next = shadowOf(cat).getNextStartedActivity();
		// A join that fills the team must go straight to the order page, whose intent carries the
		// act_add_order action.
		assertEquals("act_add_order", next.getAction());
		JsonObject t = team(CAT, code);
		// The team is looked up under CAT's own record, which shows the membership was written for
		// the joiner as well as for the starter.
		assertTrue(t.get("IsGroupSuccess").getAsBoolean());
		assertEquals(2, t.getAsJsonArray("MemberList").size());
		assertEquals(20, team(Jobs.AMY, code).get("TeamStatus").getAsInt());
	}

	@Test
	public void aFullTeamCannotBeJoined() {
		// AMY fills BOB's team 5M7Q9R to two members, after which the backend reports
		// IsGroupSuccess true.
		ProductDetailActivity amy = join(Jobs.AMY, "22", "5M7Q9R");
		assertTrue(Jobs.waitFor(() -> shadowOf(amy).getNextStartedActivity() != null));
		assertTrue(team(Jobs.BOB, "5M7Q9R").get("IsGroupSuccess").getAsBoolean());
		// A third customer tries the same code. The expected result is the full-team toast, no
		// started activity and no team record for CAT, while the team keeps exactly two members.
		ProductDetailActivity cat = join(CAT, "22", "5M7Q9R");
		assertTrue(Jobs.waitFor(() -> "该团人数已满".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(cat).getNextStartedActivity());
		assertNull(team(CAT, "5M7Q9R"));
		assertEquals(2, team(Jobs.BOB, "5M7Q9R").getAsJsonArray("MemberList").size());
	}

	/** 我的抱团订单：支付宝付款成功后三个分页从第一页重新载入，付过的单离开“待付款” */
	@Test
	public void paidGroupOrderLeavesTheUnpaidTab() throws Exception {
		// Sets up the server side over HTTP instead of the UI: AMY joins 5M7Q9R, then a group
		// order is created for the returned team id with delivery address 101 and pay code 120.
		String id = Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		String team = HttpConnUtil.goPost("http://api.shop.example/GroupBuying/Join/5M7Q9R", Arrays.asList(new BasicNameValuePair("CustomerId", id)));
		int teamId = JsonParser.parseString(team).getAsJsonObject().get("GroupBuyingTeamId").getAsInt();
		String order = HttpConnUtil.goPost("http://api.shop.example/GroupBuying/CreateOrder/" + teamId, Arrays.asList(new BasicNameValuePair("CustomerId", id),
				new BasicNameValuePair("DeliveryAddressId", "101"), new BasicNameValuePair("PayCode", "120")));
		String number = JsonParser.parseString(order).getAsJsonObject().get("OrderNumber").getAsString();
		// The unpaid list first reports 3 adapter entries. The final check counts only the header
		// and footer as 2, so the 3 here is one order row plus those two.
		UserHundleListActivity list = Jobs.start(UserHundleListActivity.class, new Intent());
		ListView nopay = list.findViewById(R.id.u_o_lv_nopay_order);
		assertTrue(Jobs.waitFor(() -> nopay.getAdapter() != null && nopay.getAdapter().getCount() == 3));
		// Switching to the unpaid tab gets the list laid out, so the row views exist and can be
		// clicked.
		list.findViewById(R.id.u_o_rl_top_no_pay_order).performClick();
		assertTrue(Jobs.waitFor(() -> nopay.getChildCount() > 1));
		// The order is marked paid in the backend and the payment activity is set to report
		// success before the pay button is pressed. This way the reload that follows finds the
		// order paid.
		backend.Backend.markPaid(number);
		PayDemoActivity.setNextResultPaid(true);
		// Indexing past the header views makes the click land on the first order row's red pay
		// button.
		nopay.getChildAt(nopay.getHeaderViewsCount()).findViewById(R.id.item_o_l_tv_red_botton).performClick();
		// 列表头、底之外没有订单行
		assertTrue(Jobs.waitFor(() -> nopay.getAdapter().getCount() == 2));
	}

	@Test
	public void aGroupOrderIsCreatedUnpaid() {
		// Joining 5M7Q9R as AMY fills the team, and the progress page it starts must show that
		// code.
		ProductDetailActivity amy = join(Jobs.AMY, "22", "5M7Q9R");
		assertTrue(Jobs.waitFor(() -> shadowOf(amy).peekNextStartedActivity() != null));
		MeansOfProgressActivity progress = Jobs.start(MeansOfProgressActivity.class, shadowOf(amy).getNextStartedActivity());
		assertTrue(Jobs.shows(progress, "5M7Q9R"));
		// The invite button is expected to start the bulk order page here, whose intent is
		// replayed with Jobs.start.
		progress.findViewById(R.id.tv_str_invite_more_friends_means_of_bargaining).performClick();
		assertTrue(Jobs.waitFor(() -> shadowOf(progress).peekNextStartedActivity() != null));
		AddBulkOrderActivity order = Jobs.start(AddBulkOrderActivity.class, shadowOf(progress).getNextStartedActivity());
		assertTrue(Jobs.texts(order).contains("￥43.50"));
		// Confirming must start WXPayEntryActivity with the new order number in the OrderNumber
		// extra.
		order.findViewById(R.id.add_order_tv_order_confirm).performClick();
		assertTrue(Jobs.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null));
		Intent pay = shadowOf(order).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
		String number = pay.getStringExtra("OrderNumber");
		JsonObject o = JsonParser.parseString(backend.Backend.order(number)).getAsJsonObject();
		// The backend order must have type 30, pay status 2 and total 43.5, matching the ￥43.50
		// shown before confirming. The team's status moves on from 20 to 30.
		assertEquals(30, o.get("OrderType").getAsInt());
		assertEquals(2, o.get("PayStatus").getAsInt());
		assertEquals(43.5, o.get("TotalAmount").getAsDouble(), 0.001);
		assertEquals(30, team(Jobs.AMY, "5M7Q9R").get("TeamStatus").getAsInt());
		// Both backend.Backend.overHttp checks, for Order/Check and for GroupBuying/CreateOrder,
		// must report false.
		assertFalse(backend.Backend.overHttp("Order/Check") || backend.Backend.overHttp("GroupBuying/CreateOrder"));

		// 我的抱团订单：未付款时有支付倒计时，取消后显示已取消、不再有倒计时
		UserHundleListActivity list = Jobs.start(UserHundleListActivity.class, new Intent());
		// In the all-orders list the payment countdown must appear. The order is then cancelled
		// through grey button 2 and the confirm dialog, after which the row reads 已取消 and the
		// countdown view is no longer shown.
		ListView all = list.findViewById(R.id.u_o_lv_all_order);
		assertTrue(Jobs.waitFor(() -> Jobs.texts(all).contains("距离关闭支付通道")));
		all.findViewById(R.id.item_o_l_tv_grey_botton2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		assertTrue(Jobs.waitFor(() -> Jobs.texts(all).contains("已取消")));
		assertFalse(all.findViewById(R.id.the_countdown_to_pay_channels).isShown());
	}
}

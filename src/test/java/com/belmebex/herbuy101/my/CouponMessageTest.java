/*
 * Checks the coupon list, the message list and its read flag, and the contact-customer-service
 * form, each against a backend fake reset before every test. amy re-reads AMY's record from
 * backend.Backend.customer on each call, so assertions see the server state after the UI has
 * acted. contactPage reaches the form the way a user would, from SetActivity, by replaying the
 * intent it starts.
 */
package com.belmebex.herbuy101.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.ContactCustomerServiceActivity;
import com.belmebex.herbuy101.activity.MyCouponsActivity;
import com.belmebex.herbuy101.activity.MyMessageActivity;
import com.belmebex.herbuy101.activity.MyMessageContentActivity;
import com.belmebex.herbuy101.activity.SetActivity;
import com.belmebex.herbuy101.util.HttpConnUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** 优惠券、消息、联系客服 (issue 16) */
@RunWith(host.HerbuyRunner.class)
public class CouponMessageTest {

	@Before
	public void reset() {
		backend.Backend.reset();
	}

	/**
	 * Parses a new snapshot on each call. A JsonObject obtained earlier does not change when the
	 * server does.
	 */
	private static JsonObject amy() {
		return JsonParser.parseString(backend.Backend.customer(Jobs.AMY)).getAsJsonObject();
	}

	@Test
	public void couponsAreListedInTheirGroups() throws Exception {
		// Places an order over HTTP with coupon CP2016B, one item of price 501 and address 101.
		// The response must contain IsSuccess true before the coupon page is opened.
		String id = Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		// 用 CP2016B 下一单，它成为已使用
		List<NameValuePair> order = Arrays.asList(new BasicNameValuePair("Json", "[{\"GoodsPriceId\":501,\"Quantity\":1}]"),
				new BasicNameValuePair("CouponCode", "CP2016B"), new BasicNameValuePair("DeliveryAddressId", "101"));
		assertTrue(HttpConnUtil.goPost("http://api.shop.example/Order/Create/" + id, order).contains("\"IsSuccess\":true"));
		MyCouponsActivity page = Jobs.start(MyCouponsActivity.class, new Intent());
		ListView list = page.findViewById(R.id.my_coupons_xlist_telromex);
		List<String> rows = new ArrayList<>();
		// On each attempt, rows are rebuilt from the laid-out children, skipping any without a
		// coupons_name view. The wait ends when exactly three coupon rows are present. Each entry
		// is name:mark, where the mark is 可用 if have_expired is not visible.
		assertTrue(Jobs.waitFor(() -> {
			rows.clear();
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView name = list.getChildAt(i).findViewById(R.id.coupons_name), mark = list.getChildAt(i).findViewById(R.id.have_expired);
				if (name != null) rows.add(name.getText() + ":" + (mark.getVisibility() == View.VISIBLE ? mark.getText() : "可用"));
			}
			return rows.size() == 3;
		}));
		// Expected order and states: one coupon usable, the CP2016B coupon now used, and one
		// expired.
		assertEquals(Arrays.asList("20元优惠券:可用", "新人券10元:已使用", "周年庆30元:已过期"), rows);
	}

	@Test
	public void couponsRefreshAgainAfterAFailedRefresh() {
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		MyCouponsActivity page = Jobs.start(MyCouponsActivity.class, new Intent());
		ListView list = page.findViewById(R.id.my_coupons_xlist_telromex);
		assertTrue(Jobs.shows(page, "20元优惠券"));
		// Keeps the original network info so it can be restored after the offline pull.
		ConnectivityManager net = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null); // 断网：下拉刷新失败，刷新头收起
		// With no active network the pull must end in the failure toast and the refreshing header
		// must be gone, so a second pull can start a refresh again.
		Jobs.pull(list);
		assertTrue(Jobs.waitFor(() -> "请求失败,请重试".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(Jobs.texts(list).contains("正在刷新..."));
		shadowOf(net).setActiveNetworkInfo(online);
		// Online again, the refreshing text must appear right after the pull, then disappear once
		// the reload ends, with the coupons still listed.
		Jobs.pull(list);
		assertTrue(Jobs.texts(list).contains("正在刷新..."));
		assertTrue(Jobs.waitFor(() -> !Jobs.texts(list).contains("正在刷新...")));
		assertTrue(Jobs.texts(list).contains("20元优惠券"));
	}

	@Test
	public void openingAMessageMarksItRead() {
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		MyMessageActivity page = Jobs.start(MyMessageActivity.class, new Intent());
		ListView list = page.findViewById(R.id.my_message_xlist_telromex);
		// The adapter count must equal the server's message count plus the header and footer
		// views.
		int count = amy().getAsJsonArray("Messages").size();
		assertTrue(Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + list.getHeaderViewsCount() + list.getFooterViewsCount()));
		// Clicks the first message row past any headers. The started intent's notificationId
		// identifies the message on the server, and that message must still be unread.
		list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
		Intent open = shadowOf(page).getNextStartedActivity();
		JsonObject message = null;
		for (JsonElement m : amy().getAsJsonArray("Messages"))
			if (open.getStringExtra("notificationId").equals(m.getAsJsonObject().get("NotificationId").getAsString())) message = m.getAsJsonObject();
		assertEquals(false, message.get("IsRead").getAsBoolean());
		MyMessageContentActivity content = Jobs.start(MyMessageContentActivity.class, open);
		assertTrue(Jobs.shows(content, message.get("Content").getAsString()));
		// Once the content page shows it, only the opened message has IsRead true and every other
		// one stays false.
		for (JsonElement m : amy().getAsJsonArray("Messages"))
			assertEquals(m.getAsJsonObject().get("NotificationId").equals(message.get("NotificationId")), m.getAsJsonObject().get("IsRead").getAsBoolean());
	}

	/**
	 * SetActivity's customer-service row must start the contact page. That intent is replayed so
	 * the page receives the extras it was started with.
	 */
	private static ContactCustomerServiceActivity contactPage() {
		SetActivity set = Jobs.start(SetActivity.class, new Intent());
		set.findViewById(R.id.set_contact_customer_service).performClick();
		return Jobs.start(ContactCustomerServiceActivity.class, shadowOf(set).getNextStartedActivity());
	}

	@Test
	public void customerServicePageSendsItsNotice() {
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		ContactCustomerServiceActivity page = contactPage();
		((EditText) page.findViewById(R.id.et_custom_phone)).setText(Jobs.AMY);
		((EditText) page.findViewById(R.id.add_content)).setText("请尽快发货");
		// A valid submit finishes the page with the success toast. The first Feedback entry on the
		// server must then hold the message, the phone and ContentType 1.
		page.findViewById(R.id.submit_text).performClick();
		assertTrue(Jobs.waitFor(page::isFinishing));
		assertEquals("提交成功，客服会尽快联系您", ShadowToast.getTextOfLatestToast());
		JsonObject notice = amy().getAsJsonArray("Feedback").get(0).getAsJsonObject();
		assertEquals("请尽快发货", notice.get("Content").getAsString());
		assertEquals(Jobs.AMY, notice.get("Mobile").getAsString());
		assertEquals(1, notice.get("ContentType").getAsInt());
	}

	@Test
	public void customerServicePageNeedsPhoneAndMessage() {
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		ContactCustomerServiceActivity page = contactPage();
		// Validation order: an empty phone is reported first, then an empty message, and the page
		// stays open through both.
		page.findViewById(R.id.submit_text).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.et_custom_phone)).setText(Jobs.AMY);
		page.findViewById(R.id.submit_text).performClick();
		assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
	}
}

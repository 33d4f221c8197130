/*
 * Checks the 我的 tab summary, guest behaviour, nickname and avatar editing in UserInfoActivity1,
 * and the notification switch on SetActivity. Edits made in the UI are checked on the server only
 * after the page's back button finishes it. amy reads the customer's record fresh each time.
 * Started intents and results are passed between activities by hand with shadowOf and
 * receiveResult, the way the system would deliver a result.
 */
package com.belmebex.herbuy101.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.EditNickActivity;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.activity.SetActivity;
import com.belmebex.herbuy101.activity.UserInfoActivity1;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** 我的：汇总、昵称、头像、推送开关 (issue 15) */
@RunWith(host.HerbuyRunner.class)
public class MyPageTest {

	@Before
	public void reset() {
		backend.Backend.reset();
	}

	private static JsonObject amy() {
		return JsonParser.parseString(backend.Backend.customer(Jobs.AMY)).getAsJsonObject();
	}

	/**
	 * Opens the home page and selects the btn_more tab, which holds the 我的 page.
	 */
	private static HomePageActivity myTab() {
		HomePageActivity home = Jobs.start(HomePageActivity.class, new Intent());
		home.findViewById(R.id.btn_more).performClick();
		return home;
	}

	@Test
	public void summaryShowsTheCountsOfTheCustomersOrders() {
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		// Counts orders with pay status 2 and an order status other than 5. The unpaid badge text
		// must equal that count.
		int unpaid = 0;
		for (JsonElement o : amy().getAsJsonArray("Orders")) {
			JsonObject order = o.getAsJsonObject();
			if (order.get("PayStatus").getAsInt() == 2 && order.get("OrderStatus").getAsInt() != 5) unpaid++;
		}
		HomePageActivity home = myTab();
		TextView badge = home.findViewById(R.id.my_order_red_pt);
		assertTrue(Jobs.waitFor(() -> badge.getVisibility() == View.VISIBLE));
		assertEquals("" + unpaid, badge.getText().toString());
		// The recipient warning dot must be visible because a seeded address lacks ID card
		// details, while red_pt stays gone.
		assertEquals("Amy", ((TextView) home.findViewById(R.id.loging_name)).getText().toString());
		// 李四的地址没有身份证信息
		assertEquals(View.VISIBLE, home.findViewById(R.id.configure_recipient_red_sml_copy).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.red_pt).getVisibility());
	}

	@Test
	public void guestSeesTheLoginEntryAndIsAskedToLogIn() {
		HomePageActivity home = myTab();
		assertEquals(View.VISIBLE, home.findViewById(R.id.not_logged_in).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.userface_img).getVisibility());
		// Clears earlier started intents so the null check below sees only what the coupon click
		// started.
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.coupon).performClick();
		// A guest tapping coupons must get a 请先登录 alert instead of a new page.
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void changedNicknameIsSavedAndShown() {
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		UserInfoActivity1 info = Jobs.start(UserInfoActivity1.class, new Intent());
		// The name row starts EditNickActivity with the current nickname. Its result is handed
		// back through receiveResult, so tv_name shows the new name at once. The server value is
		// checked only after back finishes the page.
		info.findViewById(R.id.ll_name).performClick();
		Intent edit = shadowOf(info).getNextStartedActivity();
		assertEquals("Amy", edit.getStringExtra("nickname"));
		EditNickActivity nick = Jobs.start(EditNickActivity.class, edit);
		((EditText) nick.findViewById(R.id.etnickname)).setText("小美");
		nick.findViewById(R.id.ok).performClick();
		shadowOf(info).receiveResult(edit, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		assertEquals("小美", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
		info.findViewById(R.id.btn_back).performClick();
		assertTrue(Jobs.waitFor(info::isFinishing));
		assertEquals("小美", amy().getAsJsonObject("Customer").get("NickName").getAsString());
	}

	@Test
	public void chosenAvatarIsStoredAndItsPathSaved() throws Exception {
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		UserInfoActivity1 info = Jobs.start(UserInfoActivity1.class, new Intent());
		// Taps the photo row, then takepic in the popup, and returns a file URI as the pick
		// result, which must lead to a crop intent. A 200 by 200 bitmap is then returned as the
		// crop data, and the avatar must show that same bitmap object.
		info.findViewById(R.id.rl_photo).performClick();
		shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.takepic).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		File photo = new File(info.getCacheDir(), "photo.jpg");
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cut = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
		ImageView avatar = info.findViewById(R.id.u_i_iv_img);
		assertTrue(Jobs.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap() == cut));
		// After back finishes the page, the saved ImagePath must begin with the expected upload
		// prefix.
		info.findViewById(R.id.btn_back).performClick();
		assertTrue(Jobs.waitFor(info::isFinishing));
		assertTrue(amy().getAsJsonObject("Customer").get("ImagePath").getAsString().startsWith("http://oss-cn-hangzhou.aliyuncs.com/herbuy101/profile/image/1001_"));
		// 我的 shows the uploaded picture, read back from that address (the placeholder is a shape)
		ImageView shown = myTab().findViewById(R.id.my_account_img);
		// The 我的 page must show a bitmap wider than one pixel loaded from that path, not the shape
		// placeholder.
		assertTrue(Jobs.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() > 1));
	}

	@Test
	public void noticeSwitchIsStored() {
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		SetActivity set = Jobs.start(SetActivity.class, new Intent());
		ToggleButton toggle = set.findViewById(R.id.set_directional_news_push_togtle);
		// The switch starts on. One click must store false under IsNotifyEnabled in sp_userinfo
		// and on the server, and a newly started SetActivity must show it off.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertTrue(Jobs.waitFor(() -> "false".equals(set.getSharedPreferences("sp_userinfo", 0).getString("IsNotifyEnabled", ""))));
		assertFalse(amy().getAsJsonObject("Customer").get("IsNotifyEnabled").getAsBoolean());
		assertFalse(Jobs.start(SetActivity.class, new Intent()).<ToggleButton>findViewById(R.id.set_directional_news_push_togtle).isChecked());
	}
}

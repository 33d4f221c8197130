/*
 * Runs Robolectric checks against several older screens: the coming-soon list and the flash-sale
 * fragment, both hosted inside the home page, plus the account page and the profile editor. Every
 * test starts from Backend.reset(), and tests that need a customer log Amy in first. After each
 * click, the test reads her record back from Backend through amy() to see what the screen stored.
 * Fragment tests attach the fragment to the host activity's content view with commitNow, then wait
 * for a known product name before clicking anything.
 */
package com.belmebex.herbuy101.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.activity.LogInActivity;
import com.belmebex.herbuy101.activity.MyAccountActivity;
import com.belmebex.herbuy101.activity.UserInfoActivity;
import com.belmebex.herbuy101.activity.fragment.ComingSoonFragment;
import com.belmebex.herbuy101.activity.fragment.FlashSaleFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/** 仍在树里的旧页面：只有它们才做的事 (issue 20) */
@RunWith(host.HerbuyRunner.class)
public class OlderScreensTest {

	/**
	 * Runs before each test, so notices, profile edits and login state left by one test never
	 * reach the next.
	 */
	@Before
	public void reset() {
		backend.Backend.reset();
	}

	/**
	 * Parses Amy's customer record as Backend holds it at the moment of the call, so each call
	 * sees the changes made by the last click.
	 */
	private static JsonObject amy() {
		return JsonParser.parseString(backend.Backend.customer(Jobs.AMY)).getAsJsonObject();
	}

	/** 即将上线列表（没有页面放它，放在首页里），等第一件商品出现 */
	private static ComingSoonFragment comingSoon() {
		// The fragment goes into android.R.id.content with commitNow, so its view exists before
		// the wait starts; the wait fails the test if the first product never appears.
		HomePageActivity home = Jobs.start(HomePageActivity.class, new Intent());
		ComingSoonFragment list = ComingSoonFragment.newInstance(home);
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
		assertTrue(Jobs.waitFor(() -> Jobs.texts(list.getView()).contains("义美小泡芙")));
		return list;
	}

	@Test
	public void comingSoonNoticeIsStoredAndCancelled() {
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		ComingSoonFragment list = comingSoon();
		// The reminder is stored in Amy's Notices array as this exact string. The same icon
		// toggles it: the first click adds it and the second removes it, and each step waits for
		// its toast before Backend is read.
		JsonPrimitive g315 = new JsonPrimitive("goods:G315");
		list.getView().findViewById(R.id.coming_soon_image_tixing).performClick();
		assertTrue(Jobs.waitFor(() -> "已设置开售提醒".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(amy().getAsJsonArray("Notices").contains(g315));
		list.getView().findViewById(R.id.coming_soon_image_tixing).performClick();
		assertTrue(Jobs.waitFor(() -> "已取消开售提醒".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(amy().getAsJsonArray("Notices").contains(g315));
	}

	@Test
	public void comingSoonNoticeAsksAGuestToLogIn() {
		ComingSoonFragment list = comingSoon();
		while (shadowOf(list.getActivity()).getNextStartedActivity() != null) ;
		// The loop above drains the activities started while the home page and list opened, so the
		// next started activity can only come from this click.
		list.getView().findViewById(R.id.coming_soon_image_tixing).performClick();
		assertEquals(LogInActivity.class.getName(), shadowOf(list.getActivity()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myAccountRowsAskAGuestToLogIn() {
		MyAccountActivity account = Jobs.start(MyAccountActivity.class, new Intent());
		// With checkActivities on, Robolectric fails a start of any activity the manifest does not
		// declare.
		shadowOf(account.getApplication()).checkActivities(true);
		account.findViewById(R.id.my_order).performClick();
		assertEquals(LogInActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		// Exactly one activity is started, the login page, with nothing else queued behind it.
		assertNull(shadowOf(account).getNextStartedActivity());
	}

	@Test
	public void comingSoonListSurvivesRecreation() {
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class, new Intent()).setup();
		ComingSoonFragment list = ComingSoonFragment.newInstance(controller.get());
		// The tag is what lets the test find the fragment again in the recreated activity, because
		// the list object held here belongs to the old one.
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, list, "soon").commitNow();
		assertTrue(Jobs.waitFor(() -> Jobs.texts(list.getView()).contains("义美小泡芙")));
		HomePageActivity home = controller.recreate().get();
		assertTrue(Jobs.waitFor(() -> Jobs.texts(home.getSupportFragmentManager().findFragmentByTag("soon").getView()).contains("义美小泡芙")));
	}

	/** 限时抢购页（没有页面放它，放在首页里）：头部的分类、品牌按钮有反应，重建后也一样 */
	@Test
	public void flashSaleHeaderAnswersAndSurvivesRecreation() {
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class, new Intent()).setup();
		FlashSaleFragment sale = new FlashSaleFragment(controller.get());
		// The header buttons live in the activity's buy_now_layout and are handed to the fragment
		// before it is attached. The brand click is checked before recreation and the classify
		// click after it.
		sale.setHeaderButton((LinearLayout) controller.get().findViewById(R.id.buy_now_layout));
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, sale).commitNow();
		controller.get().findViewById(R.id.brand).performClick();
		assertEquals("品牌", ShadowToast.getTextOfLatestToast());
		HomePageActivity home = controller.recreate().get();
		home.findViewById(R.id.classify).performClick();
		assertEquals("分类", ShadowToast.getTextOfLatestToast());
		assertTrue(Jobs.waitFor(() -> Jobs.texts(home.findViewById(R.id.flash_sale_xlist)).contains("兰芝睡眠面膜")));
	}

	@Test
	public void profileSavesNicknameAndGenderTogether() {
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		UserInfoActivity page = Jobs.start(UserInfoActivity.class, new Intent());
		EditText name = page.findViewById(R.id.u_i_et_name);
		assertEquals("Amy", name.getText().toString());
		// An empty nickname must be refused with a toast while the page stays open.
		name.setText("");
		page.findViewById(R.id.u_i_tv_save).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

		name.setText("小美");
		((RadioButton) page.findViewById(R.id.u_i_u_rb_sex_boy)).setChecked(true);
		// With the boy button checked, Gender should be stored as false, which the last assertion
		// reads back from Backend.
		page.findViewById(R.id.u_i_tv_save).performClick();
		// Saving finishes the page, so waiting on isFinishing waits for the save to be done before
		// the toast and Backend are checked.
		assertTrue(Jobs.waitFor(page::isFinishing));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JsonObject c = amy().getAsJsonObject("Customer");
		assertEquals("小美", c.get("NickName").getAsString());
		assertFalse(c.get("Gender").getAsBoolean());
	}
}

/*
 * Starts the app as the host does with HostStart.launch, or builds HomePageActivity with a
 * Robolectric ActivityController. It then checks the home page, side menu, bottom tabs, cover ad
 * and cart badge, and how the page behaves across recreation and destruction. Each test resets the
 * backend first, so goods, categories and carts start from seed data. The menuRow and find helpers
 * locate a view by its exact text, so menu entries can be clicked without knowing their ids. The
 * shows helper waits for a view to be on screen holding some text.
 */
package com.belmebex.herbuy101.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.ClassProductListActivity;
import com.belmebex.herbuy101.activity.DialogCoverActivity;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.activity.SetActivity;

import backend.Backend;
import host.HostStart;
import telromex.util.used.json.JsonParseHelper;

/**
 * 启动：像宿主那样启动 LAUNCHER，首页和侧滑菜单显示服务器的商品和分类；首页弹窗广告只弹一次；底部标签和菜单切换页面和标题；购物车角标
 */
@RunWith(host.HerbuyRunner.class)
public class StartTest {

	/**
	 * Resets before each test only. coverAdShownOnlyFirstTime launches twice inside one test, so
	 * its second launch sees the state the first one left.
	 */
	@Before
	public void reset() {
		Backend.reset();
	}

	/** 侧滑菜单里显示该文字的一行 */
	private static View menuRow(Activity home, String text) {
		// Searches only under menu_frame, so a category name that also appears on the home page
		// matches the menu entry.
		ViewGroup menu = (ViewGroup) home.findViewById(R.id.menu_frame);
		return find(menu, text);
	}

	/**
	 * Depth-first search in child order that returns the first TextView whose whole text equals
	 * the target. If that TextView is not clickable, its parent is returned as the view to click.
	 * It returns null when nothing matches, and a non-ViewGroup that does not match skips the
	 * loop.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.isClickable() ? view : (View) view.getParent();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void startShowsServerGoodsAndCategories() throws Exception {
		// Each assertion message is the whole displayed text, so a failure shows what was on
		// screen.
		Activity home = HostStart.launch();
		// 首页：服务器的分类，往下滑是即时好物货架的商品
		assertTrue(Jobs.texts(home), Jobs.texts(home).contains("美妆"));
		ListView goods = (ListView) home.findViewById(R.id.listview_scrol);
		// Waits for more entries than the header count plus one so the position selected next
		// exists. Selecting it brings the shelf goods into layout.
		assertTrue(Jobs.waitFor(() -> goods.getCount() > goods.getHeaderViewsCount() + 1));
		goods.setSelection(goods.getHeaderViewsCount() + 1);
		assertTrue(Jobs.texts(goods), Jobs.waitFor(() -> Jobs.texts(goods).contains("韩国【雪花秀】\n雪花秀滋盈面霜")));
		// 菜单图标打开侧滑菜单：服务器的一级分类
		home.findViewById(R.id.home_page_imageview_sideslip).performClick();
		String menu = Jobs.texts(home.findViewById(R.id.menu_frame));
		// The four top-level categories must appear in this order, separated by newlines.
		assertTrue(menu, menu.contains("美妆\n个护\n食品\n母婴"));
		menuRow(home, "母婴").performClick();
		// Tapping the last category must start ClassProductListActivity with msg3 set to 4 and
		// msg2 set to the category name.
		Intent list = Jobs.nextStarted(ClassProductListActivity.class.getName());
		assertEquals(4, list.getIntExtra("msg3", 0));
		assertEquals("母婴", list.getStringExtra("msg2"));
	}

	@Test
	public void coverAdShownOnlyFirstTime() throws Exception {
		// The first launch must start DialogCoverActivity with target type 2 and target code G303.
		// The second launch in the same test must start none.
		HostStart.launch();
		Intent cover = Jobs.nextStarted(DialogCoverActivity.class.getName());
		assertEquals("2", cover.getStringExtra("TargetType"));
		assertEquals("G303", cover.getStringExtra("TargetCode"));
		HostStart.launch();
		assertNull(Jobs.nextStarted(DialogCoverActivity.class.getName()));
	}

	@Test
	public void tabsAndMenuSwitchPagesAndTitles() throws Exception {
		Activity home = HostStart.launch();
		// Page indexes: btn_new_arrive is 0 and btn_qianggou is 1. The group, cart and my tabs are
		// 2, 3 and 4, each with its own title. buy_now_layout is visible after page 1 and gone
		// after page 4, and the title is hidden on page 0.
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		TextView title = (TextView) home.findViewById(R.id.home_page_top_title);
		home.findViewById(R.id.btn_qianggou).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, home.findViewById(R.id.buy_now_layout).getVisibility());
		int[] tabs = { R.id.btn_light_life, R.id.btn_coming_soon, R.id.btn_more };
		String[] titles = { "我要抱团", "购物车", "我的悦购" };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			assertEquals(i + 2, pager.getCurrentItem());
			assertEquals(titles[i], title.getText().toString());
		}
		assertEquals(View.GONE, home.findViewById(R.id.buy_now_layout).getVisibility());
		home.findViewById(R.id.btn_new_arrive).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.GONE, title.getVisibility());
		// 侧滑菜单：我的 → 第五页；设置 → 设置页面
		home.findViewById(R.id.home_page_imageview_sideslip).performClick();
		// The side menu's 我的 entry must also reach page 4 with its title, and 设置 must start
		// SetActivity.
		menuRow(home, "我的").performClick();
		Jobs.waitFor(() -> true);
		assertEquals(4, pager.getCurrentItem());
		assertEquals("我的悦购", title.getText().toString());
		menuRow(home, "设置").performClick();
		assertNotNull(Jobs.nextStarted(SetActivity.class.getName()));
	}

	/** 页面上的该控件显示着这段文字 */
	private static boolean shows(Activity home, int id, String text) {
		// True only if, within Jobs.waitFor, the view exists, is shown and its text contains the
		// target. isShown also requires every ancestor to be visible, so a view on a hidden page
		// fails.
		return Jobs.waitFor(() -> home.findViewById(id) != null && home.findViewById(id).isShown() && Jobs.texts(home.findViewById(id)).contains(text));
	}

	@Test
	public void pagesWorkAfterRecreation() throws Exception {
		// Puts two of price 501 in AMY's cart so the badge checked after recreation reads 2.
		Jobs.addToCart(Jobs.login(Jobs.AMY, Jobs.PASSWORD), 501, 2);
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class, new Intent()).setup();
		// Visits every tab once before recreation, so each page has been created and has state for
		// the system to restore.
		for (int tab : new int[] { R.id.btn_qianggou, R.id.btn_light_life, R.id.btn_coming_soon, R.id.btn_more, R.id.btn_new_arrive }) {
			controller.get().findViewById(tab).performClick();
			Jobs.waitFor(() -> true);
		}
		// 旋转屏幕等重建后，系统恢复的各页照常工作
		HomePageActivity home = controller.recreate().get();
		ListView goods = (ListView) home.findViewById(R.id.listview_scrol);
		assertTrue(Jobs.waitFor(() -> goods.getCount() > goods.getHeaderViewsCount() + 1));
		home.findViewById(R.id.btn_qianggou).performClick();
		assertTrue(shows(home, R.id.xlv, "美妆"));
		home.findViewById(R.id.classify).performClick();
		home.findViewById(R.id.brand).performClick();
		assertTrue(shows(home, R.id.brand_select_new_lv, "兰芝"));
		// After classify and brand have both been opened, framelayout must hold exactly two
		// children, one page each, so neither page was added twice.
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.framelayout)).getChildCount()); // 分类、品牌各一页
		home.findViewById(R.id.btn_light_life).performClick();
		assertTrue(shows(home, R.id.my_neighbors_next, "第13期"));
		home.findViewById(R.id.btn_coming_soon).performClick();
		assertTrue(shows(home, R.id.listview_shopping, "雪花秀滋盈面霜"));
		assertEquals("2", ((TextView) home.findViewById(R.id.cart_number)).getText().toString());
		home.findViewById(R.id.btn_more).performClick();
		assertTrue(shows(home, R.id.loging_name, "Amy"));
	}

	/** 活着的 java.util.Timer 线程数 */
	private static long timers() {
		// Counts live threads whose names start with Timer-, the default name for java.util.Timer
		// threads. Any other thread with that prefix is counted too.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void closedHomeStopsItsAdTimer() {
		// The count is taken before the activity exists. The home page must then raise it, and
		// after pause, stop and destroy it must drop back to or below the starting number.
		long before = timers();
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class, new Intent()).setup();
		assertTrue(Jobs.waitFor(() -> timers() > before));
		controller.pause().stop().destroy();
		assertTrue(Jobs.waitFor(() -> timers() <= before));
	}

	@Test
	public void cartBadgeShowsGuestCart() throws Exception {
		// 上次未登录时放进购物车的商品
		MyApplication app = MyApplication.getmApplication();
		// Three of goods G301 at price 501 go into the guest cart before launch, so with nobody
		// logged in the badge must be visible and read 3.
		app.addCartNoUserBean(app.jsonMapChangeBean(JsonParseHelper.getJsonMap("{\"GoodsNumber\":\"G301\",\"GoodsPriceId\":501}")), 3);
		Activity home = HostStart.launch();
		TextView badge = (TextView) home.findViewById(R.id.cart_number);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
	}
}

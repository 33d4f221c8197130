/*
 * Checks the goods list page as opened from a category, a brand and a keyword search, plus its
 * ordering, countdown and pull-to-refresh, against a backend reset before each test. A tap is made
 * with click, which returns the Intent the tap started; list then asserts that Intent targets the
 * list page, starts it, waits for an expected item and returns all screen text for contains
 * checks. find returns the first view of a class in a depth-first walk. The tall screen qualifier
 * lets grids and lists lay out more rows.
 */
package com.belmebex.herbuy101.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.ClassProductListActivity;
import com.belmebex.herbuy101.activity.ProductClassNewActivity;
import com.belmebex.herbuy101.activity.SearchProductActivity;
import com.belmebex.herbuy101.activity.fragment.ClassifyFragment;

/** 分类、品牌、搜索打开的商品列表（ClassProductListActivity），对着替代服务器 */
@RunWith(host.HerbuyRunner.class)
@Config(qualifiers = "h2000dp")
public class BrowseTest {

	@Before
	public void reset() {
		backend.Backend.reset();
	}

	@Test
	public void categoryOpensOnlyItsGoods() {
		ProductClassNewActivity classes = Jobs.start(ProductClassNewActivity.class, new Intent());
		assertTrue(Jobs.shows(classes, "美妆"));
		// 第一行“美妆”的第二个子分类：面膜
		String goods = list(click(classes, find(classes.findViewById(R.id.framelayout), GridView.class), 1), "兰芝睡眠面膜");
		assertTrue(goods, goods.contains("美丽日记黑珍珠面膜"));
		assertFalse(goods, goods.contains("兰芝润唇膏")); // 已下架
		assertFalse(goods, goods.contains("面霜"));
	}

	@Test
	public void brandOpensOnlyItsGoods() {
		ProductClassNewActivity classes = Jobs.start(ProductClassNewActivity.class, new Intent());
		classes.findViewById(R.id.tv_brand_tab).performClick();
		assertTrue(Jobs.shows(classes, "兰芝"));
		ListView brands = (ListView) classes.findViewById(R.id.brand_select_new_lv);
		int row = 0;
		while (!Jobs.texts(brands.getChildAt(row)).contains("兰芝")) row++;
		String goods = list(click(classes, brands, row), "兰芝睡眠面膜");
		assertTrue(goods, goods.contains("兰芝水库保湿霜"));
		assertFalse(goods, goods.contains("兰芝润唇膏"));
		assertFalse(goods, goods.contains("雪花秀"));
	}

	@Test
	public void tabsWorkInAnyOrderAndAfterRecreation() {
		// setup() runs the activity through create, start and resume.
		ActivityController<ProductClassNewActivity> controller = Robolectric.buildActivity(ProductClassNewActivity.class, new Intent()).setup();
		// 先点“分类”再点“品牌”：品牌列表显示出来
		controller.get().findViewById(R.id.tv_class_tab).performClick();
		controller.get().findViewById(R.id.tv_brand_tab).performClick();
		assertTrue(Jobs.shows(controller.get(), "兰芝"));
		// 旋转屏幕等重建后：只有一个分类页，两个页签照常切换
		ProductClassNewActivity classes = controller.recreate().get();
		classes.findViewById(R.id.tv_class_tab).performClick();
		assertTrue(Jobs.shows(classes, "美妆"));
		assertFalse(Jobs.texts(classes).contains("兰芝"));
		assertEquals(1, classes.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ClassifyFragment).count());
		classes.findViewById(R.id.tv_brand_tab).performClick();
		assertTrue(Jobs.shows(classes, "兰芝"));
		assertFalse(Jobs.texts(classes).contains("美妆"));
	}

	@Test
	public void keywordFindsMatchingGoods() {
		SearchProductActivity search = Jobs.start(SearchProductActivity.class, new Intent());
		((EditText) search.findViewById(R.id.product_et_search)).setText("面霜");
		search.findViewById(R.id.product_search).performClick();
		// peekNextStartedActivity does not consume the Intent, so getNextStartedActivity below
		// still returns it.
		assertTrue(Jobs.waitFor(() -> Shadows.shadowOf(search).peekNextStartedActivity() != null));
		String goods = list(Shadows.shadowOf(search).getNextStartedActivity(), "雪花秀滋盈面霜");
		assertTrue(goods, goods.contains("兰芝水库保湿霜")); // 关键词“面霜|补水”
		assertFalse(goods, goods.contains("资生堂"));
	}

	@Test
	public void emptyOrUnknownKeywordOpensNoList() {
		SearchProductActivity search = Jobs.start(SearchProductActivity.class, new Intent());
		// Tapping search with an empty field only shows a prompt.
		search.findViewById(R.id.product_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.product_et_search)).setText("榴莲");
		search.findViewById(R.id.product_search).performClick();
		assertTrue(Jobs.shows(search, "没有找到相关商品"));
		// An unknown keyword shows a message in place and starts nothing.
		assertNull(Shadows.shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void listIsSortedNewestFirst() {
		// 列表页按 OrderBy 3（最新上架在前）请求；“美妆”整类（第一行最后一项）各商品上架时间 G314 > G312 > G311 > G304 > G303 > G302 > G301
		ProductClassNewActivity classes = Jobs.start(ProductClassNewActivity.class, new Intent());
		assertTrue(Jobs.shows(classes, "美妆"));
		// Position 2 is the whole category, last in the first row.
		String goods = list(click(classes, find(classes.findViewById(R.id.framelayout), GridView.class), 2), "雪花秀滋盈面霜");
		String[] order = { "雪花秀气垫粉底", "资生堂安耐晒", "兰芝水库保湿霜", "美丽日记黑珍珠面膜", "资生堂红腰子精华", "兰芝睡眠面膜", "雪花秀滋盈面霜" };
		// Each adjacent pair must appear in order in the screen text; with seven names that is six
		// comparisons covering the whole chain.
		for (int i = 1; i < order.length; i++)
			assertTrue(goods, goods.indexOf(order[i - 1]) < goods.indexOf(order[i]));
	}

	@Test
	public void saleCountdownTicksAfterTheFirstLoad() {
		ClassProductListActivity list = beauty();
		ViewGroup grid = list.findViewById(R.id.flash_sale_xlist);
		// 在售商品的剩余时间（天 时:分:秒）每秒走动
		TextView countdown = null;
		// Takes the first row whose text ends in two-digit hh:mm:ss, the form of a running
		// countdown.
		for (int i = 0; countdown == null && i < grid.getChildCount(); i++) {
			TextView t = grid.getChildAt(i).findViewById(R.id.speed_dial_text);
			if (t != null && t.getText().toString().matches(".*\\d\\d:\\d\\d:\\d\\d")) countdown = t;
		}
		String first = countdown.getText().toString();
		// The lambda needs an effectively final variable, and countdown is reassigned in the loop.
		TextView ticking = countdown;
		// Passes once the text differs from its first reading.
		assertTrue(Jobs.waitFor(() -> !first.equals(ticking.getText().toString())));
	}

	@Test
	public void refreshWorksAgainAfterAFailedOne() {
		ClassProductListActivity list = beauty();
		View grid = list.findViewById(R.id.flash_sale_xlist);
		ConnectivityManager net = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept to restore the network after the failed pull.
		NetworkInfo online = net.getActiveNetworkInfo();
		Shadows.shadowOf(net).setActiveNetworkInfo(null); // 断网：刷新失败
		Jobs.pull(grid);
		assertTrue(Jobs.waitFor(() -> "请求失败,请重试".equals(ShadowToast.getTextOfLatestToast())));
		// A failed refresh must clear its progress text, or the check right after the second pull
		// would prove nothing.
		assertFalse(Jobs.texts(list).contains("正在刷新..."));
		Shadows.shadowOf(net).setActiveNetworkInfo(online);
		Jobs.pull(grid);
		// Checked at once, before the asynchronous refresh ends.
		assertTrue(Jobs.texts(list).contains("正在刷新..."));
		assertTrue(Jobs.waitFor(() -> !Jobs.texts(list).contains("正在刷新...")));
		// Goods are shown again after the successful refresh.
		assertTrue(Jobs.texts(list).contains("雪花秀滋盈面霜"));
	}

	/** 分类页点“美妆”整类，打开商品列表 */
	private static ClassProductListActivity beauty() {
		ProductClassNewActivity classes = Jobs.start(ProductClassNewActivity.class, new Intent());
		assertTrue(Jobs.shows(classes, "美妆"));
		Intent intent = click(classes, find(classes.findViewById(R.id.framelayout), GridView.class), 2);
		ClassProductListActivity list = Jobs.start(ClassProductListActivity.class, intent);
		assertTrue(Jobs.shows(list, "雪花秀滋盈面霜"));
		return list;
	}

	/** 点击列表的一项，返回它启动的 Intent */
	private static Intent click(Activity activity, AbsListView view, int position) {
		// The child view is passed, with the position also used as the id.
		view.performItemClick(view.getChildAt(position), position, position);
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** 用 Intent 打开商品列表页，等到出现 first，返回屏幕上的文字 */
	private static String list(Intent intent, String first) {
		// Fails fast if the tap opened some other page.
		assertEquals(ClassProductListActivity.class.getName(), intent.getComponent().getClassName());
		ClassProductListActivity list = Jobs.start(ClassProductListActivity.class, intent);
		assertTrue(Jobs.shows(list, first));
		return Jobs.texts(list);
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// Pre-order: the view itself is tested before its children, and the first match ends the
		// search.
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}
}

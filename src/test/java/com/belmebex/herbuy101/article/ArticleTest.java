/*
 * Checks the article category pages, their origin filter, the topic page and the tabbed category
 * page against a backend reset before each test. The tall h2000dp screen qualifier lets lists lay
 * out more rows, so text checks see more of them. Page text is read only from the ViewPager's
 * current fragment, looked up by the tag the pager adapter gives it, because neighbouring pages
 * are also loaded and would mix in other categories' articles. Opened articles and goods are
 * checked through the Intent each tap starts.
 */
package com.belmebex.herbuy101.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.CommoditydDetailsActivity;
import com.belmebex.herbuy101.activity.FashionInformationActivity;
import com.belmebex.herbuy101.activity.FashionTabActivity;
import com.belmebex.herbuy101.activity.TaiWanFashionActivity;
import com.belmebex.herbuy101.activity.TopicActivity;

/** 台湾时尚的文章分类与产地筛选、专题页，对着替代服务器 */
@RunWith(host.HerbuyRunner.class)
@Config(qualifiers = "h2000dp")
public class ArticleTest {

	@Before
	public void reset() {
		backend.Backend.reset();
	}

	@Test
	public void categoryListsOnlyItsArticles() {
		// 首页第二个文章分类（美妆课堂）
		TaiWanFashionActivity fashion = fashion(1);
		// Wait for one article of the category first; otherwise the absence checks below would
		// pass on a page still loading.
		assertTrue(Jobs.waitFor(() -> texts(fashion).contains("防晒小课堂")));
		String page = texts(fashion);
		assertTrue(page, page.contains("面膜的正确用法"));
		assertFalse(page, page.contains("台北街头穿搭"));
		assertFalse(page, page.contains("凤梨酥的故事"));
	}

	@Test
	public void categoryListSurvivesRecreation() {
		Intent intent = new Intent();
		intent.putExtra("SelectPosition", 1);
		// recreate() destroys and rebuilds the activity, so the list must come back from the same
		// SelectPosition extra.
		TaiWanFashionActivity fashion = Robolectric.buildActivity(TaiWanFashionActivity.class, intent).setup().recreate().get();
		assertTrue(Jobs.waitFor(() -> texts(fashion).contains("防晒小课堂")));
		assertFalse(texts(fashion).contains("台北街头穿搭"));
	}

	@Test
	public void originFilterKeepsItsArticlesAndOpensThem() {
		TaiWanFashionActivity fashion = fashion(0);
		assertTrue(Jobs.waitFor(() -> texts(fashion).contains("东京街拍")));
		fashion.findViewById(R.id.arrow_layout).performClick();
		// Origin choices live in a popup window, taken as the latest one the application shows.
		ViewGroup origins = (ViewGroup) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Its result is not asserted; it only gives the popup time to fill.
		Jobs.waitFor(() -> origins.getChildCount() > 0);
		for (int i = 0; i < origins.getChildCount(); i++)
			if (Jobs.texts(origins.getChildAt(i)).contains("韩国")) origins.getChildAt(i).performClick();
		// The filter has taken effect once an article of another origin is gone.
		assertTrue(Jobs.waitFor(() -> !texts(fashion).contains("东京街拍")));
		String page = texts(fashion);
		assertTrue(page, page.contains("首尔秀场速递"));
		assertFalse(page, page.contains("台北街头穿搭"));
		// 点筛选后的第一篇，打开的是它的页面
		ListView list = (ListView) current(fashion).getView().findViewById(R.id.listView);
		// Position 1, per the step comment, is the first filtered article, confirmed by the title
		// and detail URL checked below.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = Shadows.shadowOf(fashion).getNextStartedActivity();
		assertEquals(FashionInformationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("首尔秀场速递", next.getStringExtra("Title"));
		assertTrue(next.getStringExtra("DetailUrl").endsWith("/Html/Article/2"));
	}

	@Test
	public void topicShowsGoodsAndOpensProduct() {
		// 首页“专题活动”的第一个专题
		Intent intent = new Intent();
		intent.putExtra("id", 1);
		intent.putExtra("topicName", "母亲节");
		TopicActivity topic = Jobs.start(TopicActivity.class, intent);
		assertTrue(Jobs.shows(topic, "爱他美奶粉1段"));
		String page = Jobs.texts(topic);
		assertTrue(page, page.contains("母亲节精选") && page.contains("雪花秀滋盈面霜") && page.contains("￥239.00"));
		RecyclerView list = (RecyclerView) topic.findViewById(R.id.recyclerView);
		// Rows are matched by text, so the test does not rely on the order of goods.
		for (int i = 0; i < list.getChildCount(); i++)
			if (Jobs.texts(list.getChildAt(i)).contains("爱他美奶粉1段")) list.getChildAt(i).performClick();
		Intent next = Shadows.shadowOf(topic).getNextStartedActivity();
		assertEquals(CommoditydDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("G310", next.getStringExtra("GoodsNumber"));
	}

	@Test
	public void fashionTabsListTheirCategoriesArticles() {
		// 清单里有、应用里没有页面启动它：直接启动
		FashionTabActivity tab = Jobs.start(FashionTabActivity.class, new Intent());
		assertTrue(Jobs.shows(tab, "美食生活"));
		((ViewGroup) ((ViewGroup) tab.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
		// "android:switcher:" + pager id + ":" + position is the tag the support pager adapter
		// gives its fragments, so this picks the page now shown.
		ListView list = (ListView) tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":"
				+ ((ViewPager) tab.findViewById(R.id.pager)).getCurrentItem()).getView();
		assertTrue(Jobs.waitFor(() -> Jobs.texts(list).contains("防晒小课堂")));
		assertFalse(Jobs.texts(list).contains("台北街头穿搭"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = Shadows.shadowOf(tab).getNextStartedActivity();
		assertEquals(FashionInformationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("面膜的正确用法", next.getStringExtra("Title"));
		assertTrue(next.getStringExtra("DetailUrl").endsWith("/Html/Article/4"));
	}

	/** 首页点第 position 个文章分类时打开的页面 */
	private static TaiWanFashionActivity fashion(int position) {
		Intent intent = new Intent();
		intent.putExtra("SelectPosition", position);
		return Jobs.start(TaiWanFashionActivity.class, intent);
	}

	/** ViewPager 当前页的 Fragment（相邻页也已加载，只读当前页） */
	private static Fragment current(TaiWanFashionActivity fashion) {
		ViewPager pager = (ViewPager) fashion.findViewById(R.id.viewPager);
		// Same tag scheme as the tab page test; the other loaded pages are skipped.
		return fashion.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pager.getCurrentItem());
	}

	private static String texts(TaiWanFashionActivity fashion) {
		Fragment page = current(fashion);
		// Returns empty text while the fragment or its view is not ready, so waiting lambdas can
		// poll without a null dereference.
		return page == null || page.getView() == null ? "" : Jobs.texts(page.getView());
	}
}

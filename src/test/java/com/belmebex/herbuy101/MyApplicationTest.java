/*
 * Tests MyApplication's cart counts for the guest cart kept on the device and the member cart
 * loaded from the server. Each test adds goods through the app helpers, then checks the total
 * quantity and the number of distinct goods. Both counts are strings, empty rather than 0 when the
 * cart is empty.
 */
package com.belmebex.herbuy101;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.belmebex.herbuy101.bean.CartItemBean;

import telromex.util.used.json.JsonMap;
import telromex.util.used.json.JsonParseHelper;

/**
 * 购物车角标和购物车页面用到的数量：未登录购物车（本地保存）和已登录购物车（服务器的Cart/Get）
 */
@RunWith(host.HerbuyRunner.class)
public class MyApplicationTest {

	private final MyApplication app = MyApplication.getmApplication();

	private static JsonMap<String, Object> goods(String goodsNumber, int goodsPriceId, int quantity) {
		return JsonParseHelper.getJsonMap("{\"GoodsNumber\":\"" + goodsNumber + "\",\"GoodsPriceId\":" + goodsPriceId
				+ ",\"GoodsName\":\"面霜\",\"Price\":\"99.00\",\"GoodsImage\":\"http://img.store.example/g.jpg\""
				+ ",\"Quantity\":" + quantity + "}");
	}

	@Test
	public void guestCart() {
		assertEquals("", app.getNoUserCartGoodsTotal());
		// 商品列表的购物车按钮点两次，弹窗选3件另一商品
		app.addCartNoUserBean(app.jsonMapChangeBean(goods("G301", 501, 0)), 1);
		app.addCartNoUserBean(app.jsonMapChangeBean(goods("G301", 501, 0)), 1);
		// Two single adds of G301 merge into 2, plus 3 of G302, giving 5 units in 2 goods.
		app.addCartNoUserBean(app.jsonMapChangeBean(goods("G302", 502, 0)), 3);
		assertEquals("5", app.getNoUserCartGoodsTotal());
		assertEquals("2", app.getShoppingCatrProCount());

		// 新购物车页面的减号：条目数量已改，再保存
		CartItemBean bean = app.getCartNoUserBean().get(1);
		bean.setQuantity(2);
		// A count of 0 saves the edited bean as it stands: 2 + 2 = 4.
		app.addCartNoUserBean(bean, 0);
		assertEquals("4", app.getNoUserCartGoodsTotal());

		// 旧购物车页面：手动输入数量6，然后加号
		app.setShoppingCartIsManuallyInputTheNumberInside(false);
		app.addShoppingCartNoUser(goods("G301", 501, 6), 6);
		// The map carries Quantity 7 with count 1, and G301 is expected to end at 7, so the total
		// becomes 7 + 2 = 9.
		app.addShoppingCartNoUser(goods("G301", 501, 7), 1);
		assertEquals("9", app.getNoUserCartGoodsTotal());
		List<JsonMap<String, Object>> check = app.getShoppingCartNoUser();
		assertEquals(501, check.get(0).getInt("GoodsPriceId"));
		assertEquals(7, check.get(0).getInt("Quantity"));

		// 重新启动后购物车还在
		app.onCreate();
		assertEquals("9", app.getNoUserCartGoodsTotal());

		// true selects the guest cart. Removing G301 leaves only G302's 2 units.
		app.deleteSavedShoppingCartDataBean("G301", true);
		assertEquals("2", app.getNoUserCartGoodsTotal());
		assertEquals("1", app.getShoppingCatrProCount());
		app.deleteSavedShoppingCartData("G302", true);
		assertEquals("", app.getNoUserCartGoodsTotal());
		assertEquals("", app.getShoppingCatrProCount());
	}

	@Test
	public void memberCart() {
		assertEquals("", app.getUserCartGoodsTotal());
		// Cart/Get的结果
		List<JsonMap<String, Object>> cart = JsonParseHelper.getList_JsonMap("[{\"GoodsNumber\":\"G301\",\"GoodsPriceId\":501,"
				+ "\"Quantity\":2,\"Price\":99.0,\"Weight\":200},{\"GoodsNumber\":\"G302\",\"GoodsPriceId\":502,\"Quantity\":1}]");
		// Quantities 2 and 1 give 3 units in 2 goods, and Weight comes back as text.
		app.setShoppingCartHasUserBean(app.jsonMapListChangeBeanList(cart));
		assertEquals("3", app.getUserCartGoodsTotal());
		assertEquals("2", app.getShoppingCartHasUserProCount());
		assertEquals("200", app.getShoppingCartHasUserBean().get(0).getWeight());

		// Cart/Add成功后
		app.addShoppingCartHasUserBean(app.jsonMapChangeBean(goods("G301", 501, 0)), 1);
		app.addShoppingCartHasUserBean(app.jsonMapChangeBean(goods("G303", 503, 0)), 2);
		assertEquals("6", app.getUserCartGoodsTotal());
		assertEquals("3", app.getShoppingCartHasUserProCount());

		// false selects the member cart. Dropping G301's 3 units leaves 3.
		app.deleteSavedShoppingCartDataBean("G301", false);
		assertEquals("3", app.getUserCartGoodsTotal());
		app.getShoppingCartHasUserBean().clear();
		assertEquals("", app.getUserCartGoodsTotal());
		assertEquals("", app.getShoppingCartHasUserProCount());
		// 未登录购物车不受影响
		assertEquals("", app.getNoUserCartGoodsTotal());
	}
}

/*
 * Exercises HerBuyPaser's two entry points: getJsonToBean for a JSON object and getJsonToList for
 * an array. JSON keys map onto the beans' public fields, nested lists included. Both entry points
 * throw Gson's JsonSyntaxException for malformed text or for an object where an array is expected.
 */
package com.belmebex.herbuy101.util;

import static org.junit.Assert.assertEquals;

import com.belmebex.herbuy101.bean.GetCategoryWithGoodsBean;
import com.belmebex.herbuy101.bean.GetRouteBean;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * 回应的解析：Json对象和数组解析为Bean，格式不对时抛出异常（调用处的catch进入失败处理）
 */
@RunWith(host.HerbuyRunner.class)
public class HerBuyPaserTest {

	@Test
	public void objectToBean() {
		GetRouteBean route = HerBuyPaser.getJsonToBean(
				"{\"TotalCount\":2,\"List\":[{\"AcceptAddress\":\"上海\",\"Remark\":\"已签收\"},{\"AcceptAddress\":\"杭州\"}]}",
				GetRouteBean.class);
		assertEquals(2, route.TotalCount);
		assertEquals("已签收", route.List.get(0).Remark);
		// The second route item has no Remark key; only the field it does carry is checked.
		assertEquals("杭州", route.List.get(1).AcceptAddress);
	}

	@Test
	public void arrayToList() {
		List<GetCategoryWithGoodsBean> list = HerBuyPaser.getJsonToList(
				"[{\"CategoryName\":\"美妆\",\"GoodsList\":[{\"GoodsNumber\":\"G301\"}]},{\"CategoryName\":\"母婴\"}]",
				GetCategoryWithGoodsBean.class);
		assertEquals(2, list.size());
		assertEquals("G301", list.get(0).GoodsList.get(0).GoodsNumber);
		// The second category has no GoodsList; only its name is read.
		assertEquals("母婴", list.get(1).CategoryName);
	}

	@Test(expected = JsonSyntaxException.class)
	public void badJsonThrows() {
		// Truncated text after a key must throw rather than return a half-filled bean.
		HerBuyPaser.getJsonToBean("{\"TotalCount\":", GetRouteBean.class);
	}

	@Test(expected = JsonSyntaxException.class)
	public void objectIsNotAList() {
		// Well-formed JSON of the wrong kind throws the same exception type, so one catch at the
		// caller covers both failures.
		HerBuyPaser.getJsonToList("{\"CategoryName\":\"美妆\"}", GetCategoryWithGoodsBean.class);
	}
}

package com.belmebex.herbuy101.interfaceutil;

import telromex.util.used.json.JsonMap;

/**
 * 订单列表每一行按钮的回调
 */
public interface OrderListCallBack {

	/** 取消订单 */
	void onAddClick(JsonMap<String, Object> order);

	/** 去支付 */
	void GoPay(JsonMap<String, Object> order);

	/** 确认收货 */
	void SureProduct(JsonMap<String, Object> order);
}

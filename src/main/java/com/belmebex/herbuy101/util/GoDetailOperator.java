/*
 * Opens the order detail screen from any order list page, passing the order's data as string
 * extras.
 */
package com.belmebex.herbuy101.util;

import android.app.Activity;
import android.content.Intent;

import com.belmebex.herbuy101.activity.UserOrderDetailActivity;

/**
 * 打开订单详情（订单列表各页共用）
 */
public class GoDetailOperator {

	private Activity activity;

	public GoDetailOperator(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 订单详情；抱团订单（orderType为30）与UserHundleListActivity一样显示支付倒计时
	 */
	public void godetail(String orderNo, String orderStatusText, int orderStatus, int orderType) {
		Intent intent = new Intent(activity, UserOrderDetailActivity.class);
		intent.putExtra("msg1", orderNo);
		intent.putExtra("msg2", orderStatusText);
		intent.putExtra("msg3", orderStatus + "");
		// msg4 flags group-buy orders: type 30 sends "1" and every other type sends "0", while
		// OrderType carries the raw type.
		intent.putExtra("msg4", orderType == 30 ? "1" : "0");
		intent.putExtra("OrderType", orderType + "");
		// The calling activity's onActivityResult receives request code 2 when the detail screen
		// returns.
		activity.startActivityForResult(intent, 2);
	}
}

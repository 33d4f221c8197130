/*
 * Buys one product at once. It checks login, posts the single item to the order check endpoint on
 * a pool thread, and when the response has valid items it stores the data in the application
 * object and opens the order page. The loading dialog is shown before the request and dismissed
 * first thing in the callback, whatever the outcome.
 */
package com.belmebex.herbuy101.util;

import android.app.Activity;
import android.content.Intent;

import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.activity.AddOrderActivity;
import com.belmebex.herbuy101.activity.LogInActivity;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.HttpConn;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import telromex.util.used.json.JsonMap;
import telromex.util.used.loading.LoadingDataDialogManager;
import telromex.util.used.toast.ToastUtil;

/**
 * 立即购买：把一件商品直接结算（/Order/Check/），然后跳转到下单页面
 * （与ShoppingCartProcess加入购物车、ShoppingCartFragment去结算相同的做法）
 */
public class NowBuyProcess {

	private Activity activity;
	private HttpConn conn;
	private LoadingDataDialogManager loadingToast;
	private ToastUtil toast;

	public NowBuyProcess(Activity activity) {
		this.activity = activity;
		conn = new HttpConn(activity);
		loadingToast = LoadingDataDialogManager.init(activity);
		toast = ToastUtil.initToast(activity);
	}

	/**
	 * @param quantity: 购买数量
	 * @param goods: 商品详情
	 */
	public void AddCustomerId(int quantity, JsonMap<String, Object> goods) {
		final String userId = MyApplication.getmApplication().getUserId_2();
		// An empty user id means the user is not logged in, and the request is not sent.
		if ("".equals(userId)) {
			// 未登录，先跳转到登录页面
			activity.startActivity(new Intent(activity, LogInActivity.class));
			return;
		}
		JsonMap<String, Object> item = new JsonMap<String, Object>();
		item.put("GoodsPriceId", goods.getJsonMap("GoodsPrice").getInt("GoodsPriceId"));
		item.put("GoodsNumber", goods.getStringNoNull("GoodsNumber"));
		item.put("Quantity", quantity);
		List<JsonMap<String, Object>> items = new ArrayList<JsonMap<String, Object>>();
		items.add(item);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The server expects a JSON array even for one item, sent as the form field Json, e.g.
		// [{"GoodsPriceId":12,"GoodsNumber":"A1","Quantity":2}].
		params.add(new BasicNameValuePair("Json", new Gson().toJson(items)));
		loadingToast.show();
		ThreadPoolManager.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// The request runs on a ThreadPoolManager thread rather than the caller's, with
				// the user id appended to the URL path.
				conn.goPost(callback, "http://api.shop.example/Order/Check/" + userId, params, 120);
			}
		});
	}

	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			loadingToast.dismiss();
			// A non-success index means the request itself failed, and the error text is under
			// error_msg.
			if (index != GetData.HTTP_RESULT_STATUES_SUCCESS) {
				toast.showToast(data.getString("error_msg"));
			} else if (data.getList_JsonMap("ValidList").size() == 0) {
				// 商品已售罄、未开售或已失效
				String error = data.getStringNoNull("ErrorMessage");
				toast.showToast("".equals(error) ? "该商品暂时不能购买" : error);
			} else {
				// The check result reaches AddOrderActivity through the application object, not
				// the Intent; this path sends 0 as msg1.
				MyApplication.getmApplication().setAddorderdata(data);
				Intent intent = new Intent(activity, AddOrderActivity.class);
				intent.putExtra("msg1", 0);
				activity.startActivity(intent);
			}
		}

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what, int index) {
		}
	};
}

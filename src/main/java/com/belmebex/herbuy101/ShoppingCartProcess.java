/*
 * Sends an add-to-cart request for one price id and quantity to the current user's cart endpoint
 * and reports the server's answer through a ShoppingCallBack. Each AddCustomerId overload stores
 * its arguments in fields and then calls goodsAddCart, whose response callback reads those fields,
 * so an instance serves one request at a time. The index held in arg picks which ShoppingCart
 * overload is called: 0 gives the int-quantity one, and any other value gives the JsonMap one.
 */
package com.belmebex.herbuy101;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belmebex.herbuy101.bean.CartAddResponseBean;
import com.belmebex.herbuy101.util.OKHttpUtilManager;
import com.belmebex.herbuy101.util.getdata.GetData;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import telromex.util.used.json.JsonMap;
import telromex.util.used.loading.LoadingDataDialogManager;
import telromex.util.used.toast.ToastUtil;

public class ShoppingCartProcess {
	private int goodsPriceId;
	private int quantity;
	/**
	 * -1 until an index is given; only the int-index overload of AddCustomerId changes it, and the
	 * value carries over between calls.
	 */
	private int arg = -1;
	private GetData getdata;
	private ToastUtil toast;
	private Context context;
	private LoadingDataDialogManager loadingToast;
	private ShoppingCallBack shopping;
	private JsonMap<String, Object> jsonQuantity;



	private Activity activity;

	public ShoppingCartProcess(Context context) {
		super();
		this.context = context;
		getdata = new GetData(context);
		toast = KurarayFragment.TOAST;
	}

	/**
	 * Leaves arg as it is, so on a fresh instance the answer goes to the JsonMap ShoppingCart
	 * overload with jsonQuantity.
	 */
	public  void AddCustomerId(Activity activity,int goodsPriceId, int quantity, ShoppingCallBack shopping,
                                                  JsonMap<String, Object> jsonQuantity) {
		this.activity = activity;
		this.goodsPriceId = goodsPriceId;
		this.quantity = quantity;
		this.shopping = shopping;
		this.jsonQuantity = jsonQuantity;
		loadingToast = KurarayFragment.LOADINGTOAST;
		toast = KurarayFragment.TOAST;
		goodsAddCart();
	}



	/**
	 * Index 0 routes the answer to the int ShoppingCart overload carrying quantity;
	 * SelectPicPopupWindow passes 0.
	 */
	public  void AddCustomerId(Activity activity,int goodsPriceId, int quantity, ShoppingCallBack shopping,
			int index) {
		this.activity = activity;
		this.goodsPriceId = goodsPriceId;
		this.quantity = quantity;
		this.shopping = shopping;
		this.arg = index;
		toast = KurarayFragment.TOAST;
		loadingToast = KurarayFragment.LOADINGTOAST;
		goodsAddCart();
	}

	private void goodsAddCart() {
		JsonMap<String, String> params = new JsonMap<String, String>();
		// Form values are sent as strings, so id 42 and quantity 3 become "42" and "3".
		params.put("GoodsPriceId", goodsPriceId+"");
		params.put("Quantity", quantity+"");
		// The user id is appended as the last path segment, so it must be read before the request
		// is built.
		String url = "http://api.shop.example/Cart/Add/" + MyApplication.getmApplication().getUserId_2();
		try {
			OKHttpUtilManager.getInstance().postForm(activity, url, CartAddResponseBean.class, params,
					new OKHttpUtilManager.DataCallback<CartAddResponseBean>() {
						@Override
						public void getData(CartAddResponseBean cartAddResponseBean) {
							boolean isSuccess = cartAddResponseBean.getIsSuccess();
							// position is 1 in both branches.
							if (arg != 0) {
								shopping.ShoppingCart(isSuccess, 1, cartAddResponseBean.getErrorMessage(),
										jsonQuantity);
							} else {
								shopping.ShoppingCart(isSuccess, 1, cartAddResponseBean.getErrorMessage(), quantity);
							}
						}

						@Override
						public void onFailure(Call call, IOException e) {
							// On a transport failure only a toast is shown; shopping is not
							// called.
							toast.showToast("加入购物车失败！");
						}
					});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Performs the same add through GetData.doPost with request code 114, which callback matches
	 * on; any exception dismisses the loading dialog.
	 */
	private Runnable GetAdvertising_Runnable = new Runnable() {

		@Override
		public void run() {
			try {
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("GoodsPriceId", goodsPriceId);
				params.put("Quantity", quantity);
				String url = "http://api.shop.example/Cart/Add/" + MyApplication.getmApplication().getUserId_2();
				getdata.doPost(callback, url, params, 114);
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}
		}
	};

	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what, int index) {
		}

		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			// A non-success status shows the server's error_msg, and request codes other than 114
			// are ignored.
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				if (what == 114) {
					boolean isSuccess = Boolean.parseBoolean(data.getString("IsSuccess"));
					// Uses the same arg rule as goodsAddCart, but IsSuccess is parsed from a
					// string, so anything other than "true" (ignoring case) counts as failure.
					if (arg != 0) {
					 Log.i("My", "购物车的处理类" + data.toString());
					 shopping.ShoppingCart(isSuccess, 1, data.getString("ErrorMessage"), jsonQuantity);
					} else {
						shopping.ShoppingCart(isSuccess, 1, data.getString("ErrorMessage"), quantity);

					}
				}
			} else {
				toast.showToast(data.getString("error_msg"));
			}
		}
	};

	// 购物车的完成的接口
	 public interface ShoppingCallBack {

		public void ShoppingCart(boolean IsSuccess, int position, String ErrorMessage, JsonMap<String, Object> map);

		void ShoppingCart(boolean isSuccess, int i, String errorMessage, int quantity);
	}
}

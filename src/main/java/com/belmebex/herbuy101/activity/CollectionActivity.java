/*
 * Lists the customer's favourite goods. Each onResume posts a request for the first 100
 * favourites, and the shared callback rebuilds the adapter from the returned List. A confirmed
 * long press stores the row's GoodsInfoId in removeGoodsInfoId and posts a removal, which the same
 * callback recognises by request code 133 and then drops from the adapter. Tapping a row opens its
 * detail page. The adapter's cart button calls Collection, which adds one unit to the server cart
 * and, on success, to the local member cart.
 */
package com.belmebex.herbuy101.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.ShoppingCartProcess;
import com.belmebex.herbuy101.adapter.CollectionAdapter;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;

import java.util.List;

import telromex.util.used.json.JsonMap;

/**
 * 我的收藏
 */
public class CollectionActivity extends AymActivity implements CollectionAdapter.CollectionCallBack {
	private ListView collection_lv;
	private List<JsonMap<String, Object>> data;
	private CollectionAdapter adapter;
	// 要取消收藏的商品id
	private int removeGoodsInfoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		initActivityTitle(R.string.my_collection, true);
		collection_lv = (ListView) findViewById(R.id.collection_lv);
		// Shown instead of the list while the adapter is unset or empty.
		collection_lv.setEmptyView(findViewById(R.id.collection_no_data));
		collection_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CollectionActivity.this, CommoditydDetailsActivity.class);
				// data is the list from the last load, so position maps straight to the tapped
				// row.
				intent.putExtra("GoodsNumber", data.get(position).getString("GoodsNumber"));
				startActivity(intent);
			}
		});
		// 长按取消收藏
		collection_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(CollectionActivity.this).setMessage(R.string.are_you_sure_you_cancel_to_collect_the_goods)
						.setNeutralButton(R.string.continue_to_collect, null)
						.setPositiveButton(R.string.ShoppingCart_Dialog_queding, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The runnable takes no arguments, so the id travels through this
								// field and must be set before the task is posted.
								removeGoodsInfoId = data.get(position).getInt("GoodsInfoId");
								ThreadPoolManager.getInstance().execute(removeFavorite_Runnable);
							}
						}).show();
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在商品详情里可能取消了收藏，每次都重新加载
		loadingToast.show();
		ThreadPoolManager.getInstance().execute(getFavoriteList_Runnable);
	}

	private Runnable getFavoriteList_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				// Only page one with 100 entries is asked for, so favourites past the hundredth
				// are not listed.
				params.put("Page", 1);
				params.put("PageSize", 100);
				// Request code 134 marks the list load. The callback treats every successful
				// answer other than 133 as a list.
				mGetData.doPost(callback, "http://api.shop.example/Goods/GetFavoriteList/"
						+ MyApplication.getmApplication().getUserId_2(), params, 134);
			} catch (Exception e) {
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};

	private Runnable removeFavorite_Runnable = new Runnable() {
		@Override
		public void run() {
			JsonMap<String, Object> params = new JsonMap<String, Object>();
			params.put("GoodsInfoId", removeGoodsInfoId);
			mGetData.doPost(callback, "https://api.shop.example/Goods/RemoveFavorite/"
					+ MyApplication.getmApplication().getUserId_2(), params, 133);
		}
	};

	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void response(JsonMap<String, Object> result, int what, int index) {
			// Dismissed for every answer, before any branch.
			loadingToast.dismiss();
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS && what == 133) {
				if (result.getBoolean("IsSuccess")) {
					// Removes the row by the stored id rather than by position, then redraws.
					adapter.deleteCollectionAdapter(removeGoodsInfoId);
					adapter.notifyDataSetChanged();
					toast.showToast(getString(R.string.cancel_the_collection_success));
				} else {
					toast.showToast(result.getString("ErrorMessage"));
				}
			} else if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				// Both data and the adapter are replaced on each load, so clicks and Collection
				// always read the latest list.
				data = result.getList_JsonMap("List");
				adapter = new CollectionAdapter(CollectionActivity.this, bitmapUtils, data, CollectionActivity.this);
				collection_lv.setAdapter(adapter);
			} else {
				toast.showToast(result.getString("error_msg"));
			}
		}

		@Override
		public void responseList(List<JsonMap<String, Object>> result, int what, int index) {
		}
	};

	/**
	 * 购物车按钮：把该收藏商品加入购物车
	 */
	@Override
	public void Collection(int goodsInfoId) {
		// Linear search by GoodsInfoId. When no row matches, nothing happens.
		for (JsonMap<String, Object> goods : data) {
			if (goods.getInt("GoodsInfoId") == goodsInfoId) {
				KurarayFragment.shoppingCartDat(goods);
				new ShoppingCartProcess(this).AddCustomerId(this, goods.getInt("GoodsPriceId"), 1, shopping_callback,
						goods);
				return;
			}
		}
	}

	private ShoppingCartProcess.ShoppingCallBack shopping_callback = new ShoppingCartProcess.ShoppingCallBack() {
		@Override
		public void ShoppingCart(boolean IsSuccess, int position, String ErrorMessage, JsonMap<String, Object> map) {
			if (IsSuccess) {
				// On success the same single unit is added to the locally held member cart, so
				// counts update without a reload.
				MyApplication.getmApplication().addShoppingCartHasUserBean(
						MyApplication.getmApplication().jsonMapChangeBean(map), 1);
				toast.showToast(R.string.add_cart_success);
			} else {
				toast.showToast(ErrorMessage);
			}
		}

		@Override
		public void ShoppingCart(boolean isSuccess, int i, String errorMessage, int quantity) {
		}
	};
}

/*
 * Shows the shopping cart and handles quantity changes, deletion, select-all, edit mode and
 * checkout. For a logged-in user the cart comes from the server; for a guest, the locally stored
 * cart is sent to the server for checking. Each request runs on the thread pool and its reply
 * lands in the shared callback, which picks the branch by the request id in what. Fields such as
 * position, delete, deletecode, upload and arg carry the pending action from the UI listener to
 * that callback, so they must be set before the request starts. A once-per-second timer refreshes
 * the visible rows while the activity is started.
 */
package com.belmebex.herbuy101.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.adapter.ShoppingCartAdapter;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import telromex.util.used.json.JsonMap;

//填写购物袋页面
public class ShoppingCartActivity extends AymActivity {

	// 请求标识
	private static final int CallBack_UpdateQuantity = 117;
	/**
	 * Request ids passed with each request and matched against what in the callback.
	 */
	private static final int CallBackId_DeleteId = 118;
	private static final int CallBack_AdvertisingPage = 119;
	/**
	 * The logged-in cart request adds the numeric user id to this value, so user "42" sends and
	 * expects 119 + 42 = 161.
	 */
	private static final int CallBack_AdvertisingPageNoSelect = 119;
	private static final int CallBack_Settlementpage = 120;

	/**
	 * Stored user id; it is reread from preferences before most requests because login state can
	 * change while the activity lives.
	 */
	private String id;

	private RelativeLayout shopping_cart_layout;
	// 购物车集合
	private ListView shopping;
	private CheckBox shopping_cart_checkbox;
	private TextView param_float_goods_number;
	// 立即购买按钮
	private Button shopping_cart_item_checkout;
	// 价格符号
	private TextView shopping_cart_item_fuhao;
	// 编辑按钮
	private TextView alter_bottom;

	private GetData getdata;

	private MyApplication myApplication;

	private ShoppingCartAdapter shoppingcartadapter;
	// 判断是否全选
	private boolean isChecked = true;

	/**
	 * Sum of price times quantity over valid items only, rebuilt by shoppingCart on every load.
	 */
	private double totalPrice = 0;

	/**
	 * Holds the same list object as shoppingDelecte, because ShoppingAdapter receives the list
	 * that shoppingCart has just stored there.
	 */
	private List<JsonMap<String, Object>> data_showProductList;
	private List<JsonMap<String, Object>> shoppingDelecte;
	/**
	 * GoodsPriceId that delete_Runnable sends; it must be assigned before deleteData is called.
	 */
	private int delete;
	private int position;
	private String shoppinggoodsNumber;
	private boolean isAdd;
	private JsonMap<String, Object> upload;
	private int arg;
	private int shoppingquantity;

	private String deletegoodsNumber;
	/**
	 * 0 means the activity removes the row at position from shoppingDelecte itself; -1 means the
	 * adapter path in deleAlterNumber removes it from the adapter's list instead.
	 */
	private int deletecode = 0;

	private Timer timer;
	private TimerTask timerTask;

	private Button shopping_cart_home_buy;

	/**
	 * judge is the edit toggle's next action (true means enter edit mode); isbutton mirrors edit
	 * mode and keeps checkout disabled while editing.
	 */
	private boolean judge = true;
	private boolean isbutton = false;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// What 1 is the only message sent, posted by the timer tasks; the Handler runs on the
			// main thread, so the rows can be touched here.
			if (msg.what == 1) {
				if (
				// 判断是否有数据/不为空
				shoppingcartadapter != null && data_showProductList != null && data_showProductList.size() > 0) {

					// 得到可見元素的前後索引
					int firstVisiblePosition = shopping.getFirstVisiblePosition();
					int lastVisiblePosition = shopping.getLastVisiblePosition();

					// 看到元素的個數
					shopping.getChildCount();

					// 總共顯示個數
					int visible_count = lastVisiblePosition - firstVisiblePosition;

					// Child views are indexed from 0 within the visible window, so first=3 and
					// last=6 give i=0..3 for list positions 3..6.
					for (int i = 0; i <= visible_count; i++) {
						View view = shopping.getChildAt(i);

						if (view != null) {

							// Rows without an adapter holder tag are skipped.
							ShoppingCartAdapter.ShoppingCart shoppingCart_holder = (ShoppingCartAdapter.ShoppingCart) view.getTag();

							if (shoppingCart_holder != null) {

								int position = firstVisiblePosition + i;

								shoppingcartadapter.updateTime(shoppingCart_holder, position);

							}

						}
					}

				}
			}

		}



	};

	// 點擊item跳轉商品詳情獲取他的後臺id
	AdapterView.OnItemClickListener can_settle_goods_click = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Clicks only open details for positions below the selection size; the goods number is
			// read from shoppingDelecte at the same position.
			if (position <= shoppingcartadapter.getSelectData().size() - 1) {

				String goodsNumber = shoppingDelecte.get(position).getStringNoNull("GoodsNumber");
				Intent intent = new Intent(ShoppingCartActivity.this, CommoditydDetailsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("GoodsNumber", goodsNumber);
				startActivity(intent);

			}

		}
	};
	// 弹出删除对话框
	AdapterView.OnItemLongClickListener longclick = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

			// Stored in the field because the dialog's button runs later and the callback also
			// reads position after a logged-in delete.
			ShoppingCartActivity.this.position = position;

			deletecode = 0;

			AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingCartActivity.this);

			// 点击列表项的时候，需要让用户选择是否删除采购单
			builder.setTitle(getString(R.string.ShoppingCart_Dialog_title));
			builder.setMessage(getString(R.string.ShoppingCart_Dialog));
			builder.setPositiveButton(getString(R.string.ShoppingCart_Dialog_queding),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Both values are read when the user confirms, not when the long press
							// starts.
							delete = shoppingDelecte.get(ShoppingCartActivity.this.position).getInt("GoodsPriceId");
							shoppinggoodsNumber = shoppingDelecte.get(ShoppingCartActivity.this.position)
									.getString("GoodsNumber");
							deleteData(ShoppingCartActivity.this.position, shoppinggoodsNumber);
						}
					});
			builder.setNeutralButton(getString(R.string.ShoppingCart_Dialog_quxiao),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();

			return true;
		}
	};

	private ShoppingCartAdapter.CheckedCallBack checked = new ShoppingCartAdapter.CheckedCallBack() {

		// Select-all is checked only when every row has select true and the selection is
		// non-empty; the checkout button is enabled only for a non-zero price outside edit mode.
		public void isChecked(double price, List<JsonMap<String, Object>> data, int arg) {

			isChecked = true;

			for (JsonMap<String, Object> selectData : data) {

				if (!selectData.getBoolean("select")) {

					isChecked = false;
					break;

				}

			}

			int selectData_size = shoppingcartadapter.getSelectData().size();

			if (selectData_size == 0) {
				isChecked = false;
			}

			shopping_cart_checkbox.setChecked(isChecked);
			settlementAmount(price);

			if (price == 0) {
				shopping_cart_item_checkout.setText("");
				shopping_cart_item_checkout.setBackgroundResource(R.drawable.checkout_disable);
				shopping_cart_item_checkout.setClickable(false);

			} else {

				if (isbutton) {

					shopping_cart_item_checkout.setText("");
					shopping_cart_item_checkout.setBackgroundResource(R.drawable.checkout_disable);
					shopping_cart_item_checkout.setClickable(false);

				} else {

					shopping_cart_item_checkout.setText("结算");

					// 设置可以点击结算按钮
					shopping_cart_item_checkout.setBackgroundResource(R.drawable.checkout);
					shopping_cart_item_checkout.setClickable(true);

				}

			}

		}

		public void deleAlterNumber(int goodsPriceId, boolean delecte, List<JsonMap<String, Object>> list, int arg) {

			// Marks this path so deleteData and the delete callback skip removing from
			// shoppingDelecte; the adapter's list is trimmed here after deleteData returns.
			deletecode = -1;

			delete = goodsPriceId;
			deletegoodsNumber = list.get(arg).getString("GoodsNumber");

			deleteData(arg, deletegoodsNumber);
			list.remove(arg);
		}

		public void uploadThePurchaseQuantity(int goodsPriceId, int quantity, JsonMap<String, Object> jsonMap, int arg,
				boolean isAdd) {

			// Saved for the update callback, which applies the change to the stored cart and to
			// row arg only after the server reports success.
			shoppinggoodsPriceId = goodsPriceId;
			shoppingquantity = quantity;
			upload = jsonMap;
			ShoppingCartActivity.this.arg = arg;
			ShoppingCartActivity.this.isAdd = isAdd;

			alterQuantity(goodsPriceId, quantity);
		}

		public void deleteShoppingCartData(int goodsPriceId, String goodsNumber,
				List<JsonMap<String, Object>> mData, int arg) {

			ShoppingCartActivity.this.position = arg;
			deletecode = 0;
			delete = goodsPriceId;
			// Assigns shoppinggoodsNumber and passes the same value, so the guest path and the
			// delete callback see the same goods number.
			deleteData(arg, shoppinggoodsNumber = goodsNumber);
		}
	};

	private int shoppinggoodsPriceId;

	View.OnClickListener shoppingcart = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.shopping_cart_checkbox:
				quanXuan();
				break;

			// 点击结算按钮，跳转结算届
			case R.id.shopping_cart_item_checkout:
				Intent Shoppingintent = null;
				// 未登陆跳登陆
				if ("".equals(sp.getString("id", ""))) {

					Shoppingintent = new Intent(ShoppingCartActivity.this, LogInActivity.class);
					Shoppingintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(Shoppingintent);

				} else {
					// 已登陆跳结束页面
					// 跳转页面判断
					loadingToast.dismiss();
					ThreadPoolManager.getInstance().execute(GetAddOrder_Runnable);

				}
				break;

			// 编辑按钮
			case R.id.alter_bottom:

				if (shoppingcartadapter != null) {

					if (shoppingcartadapter.getSelectData() != null) {

						if (data_showProductList != null && data_showProductList.size() > 0) {

							// 选中的商品数
							int size = shoppingcartadapter.getSelectData().size();

							if (size > 0) {

								// The toggle only acts when products are loaded and at least one
								// is selected; isbutton takes judge's old value, so entering edit
								// mode sets it true.
								if (judge) {

									shoppingcartadapter.isBotton(true);

									alter_bottom.setText(getString(R.string.shopping_cart_item_accomplish));
									isbutton = judge;
									judge = false;

								} else {
									shoppingcartadapter.isBotton(false);
									alter_bottom.setText(getString(R.string.shopping_cart_item_compile));
									isbutton = judge;
									judge = true;

								}
							}

						}
					}

				}
				break;
			}
		}
	};

	private Runnable GetAddOrder_Runnable = new Runnable() {
		public void run() {
			try {

				List<JsonMap<String, Object>> myApplication_list = shoppingcartadapter.getSelectData();

				// Drops unselected entries from the list returned by getSelectData; after each
				// removal i is set to -1 so the scan restarts at index 0. For [sel, unsel, sel]
				// one removal leaves [sel, sel].
				for (int i = 0; i < myApplication_list.size(); i++) {

					boolean select = myApplication_list.get(i).getBoolean("select");

					if (!select) {
						myApplication_list.remove(i);
						i = -1;
					}
				}

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The remaining selected rows are serialized with Gson and posted under the single
				// parameter "Json".
				params.add(new BasicNameValuePair("Json", new Gson().toJson(myApplication_list)));

				conn.goPost(callback, "http://api.shop.example/Order/Check/" + sp.getString("id", ""), params,
						CallBack_Settlementpage);

			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}

		}
	};

	private Runnable GetAdvertising_Runnable = new Runnable() {
		public void run() {
			try {

				// For a guest, the whole locally saved cart is posted as JSON for the server to
				// sort into valid and invalid lists.
				List<JsonMap<String, Object>> myApplication_list = myApplication.getShoppingCartNoUser();

				String gson = new Gson().toJson(myApplication_list);
				getdata.post(callback, "http://api.shop.example/Cart/Check/", gson, CallBack_AdvertisingPage, false);

			} catch (Exception e) {

				loadingToast.dismiss();

				e.printStackTrace();

			}

		}
	};

	private Runnable getRunnable = new Runnable() {
		public void run() {
			try {
				// 用户id
				id = sp.getString("id", "");

				// parseInt throws on a non-numeric id; the catch then only dismisses the loading
				// toast.
				getdata.post(callback, "http://api.shop.example/Cart/Check/" + id, "",
						CallBack_AdvertisingPageNoSelect + Integer.parseInt(id), false);

			} catch (Exception e) {

				loadingToast.dismiss();

				e.printStackTrace();

			}

		}
	};

	private Runnable delete_Runnable = new Runnable() {

		public void run() {
			try {

				JsonMap<String, Object> params = new JsonMap<String, Object>();

				// Sends the single GoodsPriceId stored in delete.
				params.put("DeleteIdStr", delete);

				getdata.doPost(callback, "http://api.shop.example/Cart/Delete/" + sp.getString("id", ""), params,
						CallBackId_DeleteId);

			} catch (Exception e) {

				loadingToast.dismiss();

				e.printStackTrace();

			}

		}
	};

	// 商品数据回调
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

		public void response(JsonMap<String, Object> data, int what, int index) {
			// Only a success status is handled here; any other status falls to the else branch,
			// which shows error_msg.
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {

				loadingToast.dismiss();

				id = sp.getString("id", "");

				if (index == GetData.HTTP_RESULT_STATUES_SUCCESS && data != null) {

					if (what == CallBack_AdvertisingPage) {
						// 未登录调用
						ShoppingAdapter(shoppingCart(data, false));

						settlementAmount(totalPrice);

					} else if (what == CallBack_AdvertisingPageNoSelect + Integer.parseInt(id)) {

						// 已登录调用
						ShoppingAdapter(shoppingCart(data, true));

						settlementAmount(totalPrice);

					} else if (what == CallBackId_DeleteId) {
						// 删除

						if (data.getBoolean("IsSuccess")) {
							// For dialog and adapter-button deletes the goods number is reread
							// from the list at position; adapter deletes with deletecode -1 use
							// deletegoodsNumber instead.
							if (deletecode == 0) {
								shoppinggoodsNumber = shoppingDelecte.get(position).getString("GoodsNumber");
							}
							deletDataSavedShoppingCartData(
									deletecode == 0 ? shoppinggoodsNumber : deletegoodsNumber);

						} else {

							toast.showToast(data.getString("ErrorMessage"));
						}

					} else if (what == CallBack_UpdateQuantity) {

						// 更新數量
						if (data.getBoolean("IsSuccess")) {

							// When adding, the stored cart is changed by 1 (the ternary yields 1
							// because isAdd is true); otherwise the full new quantity is passed.
							if (isAdd) {
								MyApplication.getmApplication().addShoppingCartHasUser(upload, !isAdd ? -1 : 1);
							} else {
								MyApplication.getmApplication().addShoppingCartHasUser(upload, shoppingquantity);
							}

							shoppingcartadapter.alterQuantity(arg, shoppingquantity);

						} else {

							toast.showToast(data.getString("ErrorMessage"));
						}
					} else if (what == CallBack_Settlementpage) {
						// 点击结算的回调。
						if (settlementPageValueJudgment(data)) {

							Intent Shoppingintent = new Intent(ShoppingCartActivity.this, AddOrderActivity.class);
							Shoppingintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

							// The check result is handed to the order page through the application
							// object rather than the intent.
							getMyApplication().setAddorderdata(data);

							Shoppingintent.putExtra("msg1", 1);
							startActivity(Shoppingintent);

						}

					}

				}

			} else {

				toast.showToast(data.getString("error_msg"));

			}

		}

		public void responseList(List<JsonMap<String, Object>> sliderList, int what, int index) {

		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();

		setContentView(R.layout.activity_shopping_cart);

		initActivityTitle(R.string.title_activity_shopping_cart, true);

		// 获取ID
		id = sp.getString("id", "");

		// 获取标识
		boolean checked = intent.getBooleanExtra("isEmpty", false);

		// 购物车不为空时加载数据，否则显示空页面
		if (!checked) {
			initView();

			getdata = new GetData(this);

			myApplication = MyApplication.getmApplication();

			shopping_cart_item_checkout.setOnClickListener(shoppingcart);
			shopping_cart_checkbox.setOnClickListener(shoppingcart);
			alter_bottom.setOnClickListener(shoppingcart);

			// 一进来是全选商品。
			shopping_cart_checkbox.setChecked(true);

			// 长按弹出弹框
			shopping.setOnItemLongClickListener(longclick);
			// 点击item跳转商品详情.
			shopping.setOnItemClickListener(can_settle_goods_click);

			// The loading toast is shown and then dismissed before each request starts, so it is
			// not visible while the request is running.
			loadingToast.show();

			// 判断用户没登录调用 未登录接口
			if ("".equals(sp.getString("id", ""))) {

				loadingToast.dismiss();

				ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);

				// 判断用户登录了调用 登录接口
			} else {

				loadingToast.dismiss();
				ThreadPoolManager.getInstance().execute(getRunnable);

			}

			// 查没数据
		} else {

			showEmptyView();

		}

	}

	/**
	 * Each return to this activity reloads the cart, choosing the guest or logged-in request by
	 * the stored id.
	 */
	protected void onRestart() {
		super.onRestart();

		loadingToast.show();

		// 判断用户没登录调用 未登录接口
		if ("".equals(sp.getString("id", ""))) {
			loadingToast.dismiss();
			ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);

			// 判断用户登录了调用 登录接口
		} else {
			loadingToast.dismiss();
			ThreadPoolManager.getInstance().execute(getRunnable);
		}

	}

	protected void onStart() {
		// The timer is only restarted when a cart is already loaded; the first timer is started by
		// ShoppingAdapter once data arrives.
		if (shoppingcartadapter != null) {
			if (data_showProductList != null && data_showProductList.size() > 0) {
				try {

					timerTask = new TimerTask() {
						@Override
						public void run() {
							Message message = Message.obtain();
							message.what = 1;
							mHandler.sendMessage(message);
						}
					};

					timer = new Timer();

					timer.schedule(timerTask, 1000, 1000);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		super.onStart();

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Cancelled timers cannot be rescheduled, so both are nulled and onStart builds new ones.
		if (timer != null) {

			timerTask.cancel();
			timer.cancel();
			timerTask = null;
			timer = null;

		}

	}

	/**
	 * 查詢是否禁用 结算按钮
	 */
	public void disableLikeButtons() {

		// 选中的商品数，类似有没有数据的意思。
		int selectData_size = shoppingcartadapter.getSelectData().size();

		// Only acts when nothing is selected; it then sets the enabled checkout background and
		// makes the button clickable.
		if (selectData_size <= 0) {

			// button可点击
			shopping_cart_item_checkout.setBackgroundResource(R.drawable.checkout);
			shopping_cart_item_checkout.setClickable(true);

		}
	}

	// 数据填充
	public void initView() {

		shopping_cart_layout = (RelativeLayout) findViewById(R.id.shopping_cart_layout);

		shopping = (ListView) findViewById(R.id.listview_shopping);

		shopping_cart_checkbox = (CheckBox) findViewById(R.id.shopping_cart_checkbox);

		param_float_goods_number = (TextView) findViewById(R.id.param_float_goods_number);

		shopping_cart_item_checkout = (Button) findViewById(R.id.shopping_cart_item_checkout);

		alter_bottom = (TextView) findViewById(R.id.alter_bottom);

		shopping_cart_item_fuhao = (TextView) findViewById(R.id.shopping_cart_item_fuhao);
	}

	/**
	 * 数据填充
	 * 
	 * @param data_showProductList
	 */
	private void ShoppingAdapter(List<JsonMap<String, Object>> data_showProductList) {

		this.data_showProductList = data_showProductList;

		// A new adapter is built on every load, wired to the checked callback so row actions reach
		// this activity.
		shoppingcartadapter = new ShoppingCartAdapter(this, bitmapUtils, this.data_showProductList, checked, sp);

		shopping.setAdapter(shoppingcartadapter);

		// 默认商品篮中商品个数
		param_float_goods_number.setText(" " + shoppingcartadapter.shoppingSUM() + " ");

		try {

			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = Message.obtain();
					message.what = 1;
					mHandler.sendMessage(message);
				}
			};

			timer = new Timer();

			// First refresh after 1 s, then every 1 s, posting what 1 to mHandler.
			timer.schedule(timerTask, 1000, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更改数量
	 * 
	 * @param id
	 * @param quantity
	 */
	public void alterQuantity(final int id, final int quantity) {

		Runnable quantity_Runnable = new Runnable() {

			public void run() {
				try {

					JsonMap<String, Object> params = new JsonMap<String, Object>();

					// 商品价格id
					params.put("GoodsPriceId", id);

					// 商品数量
					params.put("Quantity", quantity);

					String userid = sp.getString("id", "");

					// The reply arrives as CallBack_UpdateQuantity; the quantity details saved in
					// fields by uploadThePurchaseQuantity are applied there.
					getdata.doPost(callback, "http://api.shop.example/Cart/Update/" + userid, params,
							CallBack_UpdateQuantity);

				} catch (Exception e) {

					loadingToast.dismiss();

					e.printStackTrace();

				}

			}
		};
		loadingToast.dismiss();
		ThreadPoolManager.getInstance().execute(quantity_Runnable);
	}

	/**
	 * 跳转结束页面的判断并调用购买按钮
	 */
	public boolean settlementPageValueJudgment(JsonMap<String, Object> params) {

		boolean isBoolean = false;

		List<JsonMap<String, Object>> stockoutList = params.getList_JsonMap("StockoutList");
		List<JsonMap<String, Object>> ExpireList = params.getList_JsonMap("ExpireList");
		List<JsonMap<String, Object>> CommingList = params.getList_JsonMap("CommingList");
		List<JsonMap<String, Object>> InvalidList = params.getList_JsonMap("InvalidList");

		// Any non-empty problem list disables checkout and reopens this activity; only when all
		// four are empty does the result become true.
		if (stockoutList.size() > 0) {
			theButtonOrderShouldBbeBanned();

		} else if (ExpireList.size() > 0) {
			theButtonOrderShouldBbeBanned();

		} else if (CommingList.size() > 0) {
			theButtonOrderShouldBbeBanned();

		} else if (InvalidList.size() > 0) {
			theButtonOrderShouldBbeBanned();

		} else {
			isBoolean = true;
		}
		return isBoolean;

	}

	/**
	 * 禁用购买按钮 并刷新购物车页面
	 */
	public void theButtonOrderShouldBbeBanned() {
		shopping_cart_item_checkout.setText("");
		shopping_cart_item_checkout.setBackgroundResource(R.drawable.checkout_disable);
		shopping_cart_item_checkout.setClickable(false);

		// Starting this same activity with REORDER_TO_FRONT brings the existing instance back.
		Intent intent = new Intent(ShoppingCartActivity.this, ShoppingCartActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/** 结算金额 */
	public void settlementAmount(double price) {

		shopping_cart_item_fuhao.setText(StringUtil.getFormatMoney(price));

	}

	/**
	 * 购物车处理数据
	 * 
	 * @param data
	 * @param isBoolean 是否给图片加上地址前缀
	 * @return
	 */

	public List<JsonMap<String, Object>> shoppingCart(JsonMap<String, Object> data, boolean isBoolean) {

		// Builds one list in a fixed order: valid, coming, stockout, expired, invalid, tagging
		// each row with Mark 1 to 5.
		List<JsonMap<String, Object>> lsit = new ArrayList<JsonMap<String, Object>>();

		// 重新计算总价
		totalPrice = 0;

		// 商品 (Mark:1)
		List<JsonMap<String, Object>> validList = data.getList_JsonMap("ValidList");
		// Count of valid items, exposed through getValidListSize.
		max = validList.size();

		if (validList.size() > 0) {
			for (JsonMap<String, Object> jsonmap : validList) {

				jsonmap.put("Mark", 1);
				// Only valid items start selected and add to the total; e.g. Price "12.5" with
				// Quantity "2" adds 25.0.
				jsonmap.put("select", true);

				double quantity = Double.parseDouble(jsonmap.getString("Quantity"));
				double price = Double.parseDouble(jsonmap.getString("Price"));

				totalPrice += (price * quantity);

				String goodsImage;

				// With isBoolean true, the image host prefix is added to GoodsImage in place,
				// modifying the response map.
				if (isBoolean) {

					// 图片
					goodsImage = "http://image.shop.example/" + jsonmap.getString("GoodsImage");

					jsonmap.put("GoodsImage", goodsImage);

					lsit.add(jsonmap);

				} else {
					lsit.add(jsonmap);
				}
			}
		}

		/*********************************************************************************/

		// 商品未上市 (Mark：2)
		List<JsonMap<String, Object>> CommingList = data.getList_JsonMap("CommingList");

		if (CommingList.size() > 0) {
			for (JsonMap<String, Object> jsonmap : CommingList) {

				jsonmap.put("Mark", 2);

				String goodsImage;

				if (isBoolean) {

					// 图片
					goodsImage = "http://image.shop.example/" + jsonmap.getString("GoodsImage");

					jsonmap.put("GoodsImage", goodsImage);

					lsit.add(jsonmap);

				} else {
					lsit.add(jsonmap);

				}

			}
		}

		/*********************************************************************************/

		// 商品库存不足 (Mark：3)
		List<JsonMap<String, Object>> StockoutList = data.getList_JsonMap("StockoutList");

		if (StockoutList.size() > 0) {

			for (JsonMap<String, Object> jsonmap : StockoutList) {

				jsonmap.put("Mark", 3);

				String StockoutImage;

				if (isBoolean) {

					// 图片
					StockoutImage = "http://image.shop.example/" + jsonmap.getString("GoodsImage");

					jsonmap.put("GoodsImage", StockoutImage);

					lsit.add(jsonmap);

				} else {

					lsit.add(jsonmap);

				}
			}
		}

		/*********************************************************************************/

		// 商品过期下架 (Mark:4)
		List<JsonMap<String, Object>> ExpireList = data.getList_JsonMap("ExpireList");

		if (ExpireList.size() > 0) {
			for (JsonMap<String, Object> jsonmap : ExpireList) {

				jsonmap.put("Mark", 4);

				String ExpireImage;

				if (isBoolean) {
					// 图片
					ExpireImage = "http://image.shop.example/" + jsonmap.getString("GoodsImage");

					jsonmap.put("GoodsImage", ExpireImage);

					lsit.add(jsonmap);

				} else {
					lsit.add(jsonmap);

				}

			}
		}

		/*********************************************************************************/

		// 商品无效 (Mark:5)
		List<JsonMap<String, Object>> InvalidList = data.getList_JsonMap("InvalidList");

		if (InvalidList.size() > 0) {

			for (JsonMap<String, Object> jsonmap : InvalidList) {

				jsonmap.put("Mark", 5);

				String InvalidImage;

				if (isBoolean) {
					// 图片
					InvalidImage = "http://image.shop.example/" + jsonmap.getString("GoodsImage");
					jsonmap.put("GoodsImage", InvalidImage);
					lsit.add(jsonmap);

				} else {
					lsit.add(jsonmap);

				}
			}
		}
		// The delete logic removes rows by position from this same list.
		shoppingDelecte = lsit;

		return lsit;

	}

	private int max = 0;

	/**
	 * 全选， 判断 isChecked：true全选 false：非全选
	 */
	public void quanXuan() {

		if (shoppingcartadapter != null) {

			// Toggles from the last known state, then writes it to every row, including items that
			// are not valid.
			isChecked = !isChecked;

			for (JsonMap<String, Object> map : data_showProductList) {

				map.put("select", isChecked);

			}

			shoppingcartadapter.setdatas(data_showProductList);

			shoppingcartadapter.notifyDataSetChanged();
		}

	}

	public int getValidListSize() {

		return max;

	}

	/**
	 * 删除
	 */
	public void deleteData(int position, String bindingId) {

		// 用户id
		id = sp.getString("id", "");

		// For a guest, the row is removed locally at once; a logged-in delete waits for the server
		// and finishes in deletDataSavedShoppingCartData.
		if ("".equals(id)) {
			// 未登录调用
			if (deletecode == 0) {
				shoppingDelecte.remove(position);
			}
			// The true flag is used for the guest cart and false in the logged-in path.
			MyApplication.getmApplication().deleteSavedShoppingCartData(bindingId, true);
			shoppingcartadapter.deleteSelectData(bindingId);

			toast.showToast(getString(R.string.ShoppingCart_Dialog_tishi));

			// 通知商品数量Data有变化，做更新
			shoppingcartadapter.getSelectData().size();

			// 默认商品篮中商品总个数
			param_float_goods_number.setText(" " + shoppingcartadapter.shoppingSUM() + " ");

			emptyTheShoppingCartPage();
			shoppingcartadapter.notifyDataSetChanged();

		} else {
			loadingToast.dismiss();
			ThreadPoolManager.getInstance().execute(delete_Runnable);

		}

	}

	/**
	 * 更新数据
	 * 
	 * @param bindingId
	 */
	public void deletDataSavedShoppingCartData(String bindingId) {

		// The row is removed from shoppingDelecte and the adapter selection only for deletecode 0,
		// since the adapter path removes its row itself.
		if (deletecode == 0) {
			shoppingDelecte.remove(position);
			shoppingcartadapter.deleteSelectData(bindingId);
		}

		MyApplication.getmApplication().deleteSavedShoppingCartData(bindingId, false);

		toast.showToast(getString(R.string.ShoppingCart_Dialog_tishi));

		// 通知商品数量Data有变化，做更新
		shoppingcartadapter.getSelectData().size();

		// 默认商品篮中商品总个数

		param_float_goods_number.setText(" " + shoppingcartadapter.shoppingSUM() + " ");

		emptyTheShoppingCartPage();
		shoppingcartadapter.notifyDataSetChanged();

	}

	/**
	 * 购物车为空时显示空页面
	 */
	public void emptyTheShoppingCartPage() {

		String count = MyApplication.getmApplication().getShoppingCatrProCount();

		String ids = MyApplication.getmApplication().getShoppingCartHasUserProCount();

		// The empty page is shown only when both the guest and logged-in counts come back empty.
		if ("".equals(count) && "".equals(ids)) {

			showEmptyView();

		}

	}

	private void showEmptyView() {
		// Replaces the first child of the inherited layout with the empty-cart page.
		layout.removeViewAt(0);
		View appLayout = getLayoutInflater().inflate(R.layout.activity_shopping_cart_null, null);
		layout.addView(appLayout);

		shopping_cart_home_buy = (Button) appLayout.findViewById(R.id.shopping_cart_home_buy);

		shopping_cart_home_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 逛一逛
				Intent intent = new Intent(ShoppingCartActivity.this, HomePageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

				// Finishes this activity after opening the home page.
				finish();

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

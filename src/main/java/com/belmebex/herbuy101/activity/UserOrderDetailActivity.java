/*
 * Shows one order's details and lets the user pay for it while it is still unpaid. onCreate reads
 * the order number, status text, status code, order type and a countdown flag from the intent,
 * then getInitUrl posts a detail request on a thread pool. On success the callback stores the
 * response in data, and setdata fills the views, decides whether the pay button shows, and may
 * start a one-second Timer whose Handler redraws the payment countdown. gopay sends the order to
 * Alipay or to the WeChat pay screen. finish returns result 1 whenever RefreshMyOrder was set by a
 * successful payment or by an edit screen that returned 1.
 */
package com.belmebex.herbuy101.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.android.msp.demo.paydemo.PayDemoActivity;
import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.adapter.OrderDetailOrderListAdapter;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.UmengClickUtils;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.ListViewNoScroll;
import com.belmebex.herbuy101.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import telromex.util.used.json.JsonMap;

/**
 * 用户订单详情页面
 */
public class UserOrderDetailActivity extends BaseActivity {

	/**
	 * Lists the sub-orders from the response's OrderList through setOrderAdpter.
	 */
	@ViewInject(R.id.order_detail_ll_order_list)
	private ListViewNoScroll ll_order_list;

	private OrderDetailOrderListAdapter orderListAdapter;

	@ViewInject(R.id.order_detail_tv_card_isfull)
	private TextView tv_card_isfull;
	@ViewInject(R.id.order_detail_tv_card_nofull)
	private TextView tv_card_nofull;
	@ViewInject(R.id.order_detail_tv_card_number)
	private TextView tv_card_number;

	/**
	 * Status code from the "msg3" extra; setdata turns null, "null" or empty into "0", and the
	 * value 5 always hides the pay button.
	 */
	private String status;
	@ViewInject(R.id.order_detail_pay_code_wechat)
	private ImageView order_detail_pay_code_wechat;
	@ViewInject(R.id.order_detail_pay_code_qq)
	private ImageView order_detail_pay_code_qq;

	@ViewInject(R.id.order_detail_tv_creat_time)
	private TextView tv_creat_time;
	@ViewInject(R.id.order_detail_tv_order_tax)
	private TextView tv_order_tax;
	@ViewInject(R.id.order_detail_tv_order_no)
	private TextView tv_order_no;
	@ViewInject(R.id.order_detail_tv_order_freight)
	private TextView tv_order_freight;
	@ViewInject(R.id.order_detail_rl_order_split)
	private RelativeLayout rl_order_split;
	@ViewInject(R.id.order_detail_tv_order_split_why)
	private TextView tv_order_split_why;
	@ViewInject(R.id.order_detail_pay_status)
	private TextView order_detail_pay_status;
	@ViewInject(R.id.order_detail_tv_hundle)
	private TextView order_detail_tv_hundle;
	@ViewInject(R.id.order_detail_order_type)
	private TextView order_detail_order_type; // 订单的类型
	@ViewInject(R.id.order_detail_tv_address_name)
	private TextView tv_address_name; // 收货人姓名
	@ViewInject(R.id.order_detail_tv_address_phone)
	private TextView tv_address_phone; // 收货人电话
	@ViewInject(R.id.order_detail_tv_address_detail)
	private TextView tv_address_detail; // 收货地址
	@ViewInject(R.id.order_detail_tv_order_status)
	private TextView tv_order_status;
	@ViewInject(R.id.order_detail_tv_order_total)
	private TextView tv_order_total; // 总价格
	@ViewInject(R.id.order_detail_tv_order_coupons)
	private TextView tv_order_coupons;// 优惠券
	@ViewInject(R.id.order_detail_tv_order_note)
	private TextView tv_order_note;// 留言
	@ViewInject(R.id.order_detail_tv_order_gopay)
	private TextView tv_order_gopay;// 支付
	@ViewInject(R.id.order_detail_sv_center)
	private ScrollView sv_center;
	/**
	 * Created together with timerTask in isTimer and cleared together in stopCancel or when the
	 * countdown reaches "0", so a non-null timer means a countdown is running.
	 */
	private Timer timer;
	@ViewInject(R.id.ll_daojishi)
	private LinearLayout ll_daojishi;
	@ViewInject(R.id.cut_down_time1)
	private TextView cut_down_time1;
	@ViewInject(R.id.cut_down_time2)
	private TextView cut_down_time2;
	@ViewInject(R.id.cut_down_time3)
	private TextView cut_down_time3;
	@ViewInject(R.id.tv_count_dowm_text)
	private TextView tv_count_dowm_text;
	private PayDemoActivity pay_treasure;
	private static String definiteAdress;
	/**
	 * Static, so it is shared by every instance; when non-empty, setdata shows it instead of the
	 * address built from the response, and onPause empties it again.
	 */
	private static String payAdress = "";
	/**
	 * orderType starts from the "OrderType" extra but is overwritten by setdata from the response.
	 */
	private String orderType, CreateTime;
	private String orderNo;
	private List<JsonMap<String, Object>> orderdata;
	/**
	 * Last successful detail response; gopay and every countdown tick read from it.
	 */
	private JsonMap<String, Object> data;
	private UserOrderDetailActivity mContext;
	/**
	 * When true, finish sets result 1 so the calling screen can refresh its order list.
	 */
	public boolean RefreshMyOrder = false;
	private String OrderStatus;
	/**
	 * Countdown flag from "msg4"; only the value "1" turns on the countdown section in setdata.
	 */
	private String msg;
	/**
	 * Raw CreateTime kept without splitting, because the countdown is computed from it together
	 * with PayExpireTime.
	 */
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_order_detail);
		UmengClickUtils.addEventClck(this, "OrderDetail");
		ImmersedNotificationBar barutil = new ImmersedNotificationBar(this);
		//设置此界面状态栏颜色
		barutil.setStateBarColor(getResources().getColor(R.color.title_home));

		ViewUtils.inject(this);
		mContext = this;
		// Intent keys: "msg1" is the order number used in the request URL, "msg2" the status text
		// shown as is.
		orderNo = getIntent().getStringExtra("msg1");
		OrderStatus = getIntent().getStringExtra("msg2");
		status = getIntent().getStringExtra("msg3");
		orderType = getIntent().getStringExtra("OrderType");
		// Alipay helper bound to this activity; gopay uses it when PayCode is "120".
		pay_treasure = new PayDemoActivity(this);
		getInitUrl();
		msg = getIntent().getStringExtra("msg4");
	}

	@Override
	public void getInitUrl() {
		loadingToast.show();
		// The request runs off the main thread; the loading toast is dismissed in the callback, or
		// in the runnable if posting throws.
		ThreadPoolManager.getInstance().execute(Getorderdetail_Runnable);
	}

	public void back(View v) {
		mContext.finish();
	}

	public void callphone(View v) {
		dialogphone(getString(R.string.customerService_phone_num));
	}

	@OnClick(R.id.order_detail_tv_order_gopay)
	public void gopay(View view) {
		// A missing TotalAmount becomes "0", which blocks payment in the check below.
		String totalAmount = data.getStringNoNull("TotalAmount", "0");
		String OrderNumber = "";
		String GoodsName = "";
		List<JsonMap<String, Object>> jsonArray = data.getList_JsonMap("OrderList");
		if (jsonArray != null && jsonArray.size() > 0) {
			for (int i = 0; i < jsonArray.size(); i++) {
				JsonMap<String, Object> jsonItem = jsonArray.get(i);
				if (jsonItem != null && jsonItem.size() > 0) {
					OrderNumber += jsonItem.getStringNoNull("OrderNumber", "") + (jsonArray.size() - 1 == i ? "" : "\n");
					List<JsonMap<String, Object>> jsonArray1 = jsonItem.getList_JsonMap("OrderItemList");
					if (jsonArray1 != null && jsonArray1.size() > 0) {
						for (int j = 0; j < jsonArray1.size(); j++) {
							JsonMap<String, Object> jsonItem1 = jsonArray1.get(j);
							GoodsName += jsonItem1.getStringNoNull("GoodsName", "") + (jsonArray1.size() - 1 == j ? "" : "\n");
						}
					}
				}
			}
		}
		JsonMap<String, Object> jsonItem = new JsonMap<>();
		jsonItem.put("OrderNumber", OrderNumber);
		jsonItem.put("TotalAmount", totalAmount);
		jsonItem.put("GoodsName", GoodsName);
		String payCode = data.getStringNoNull("PayCode");
		String orderNumber = data.getStringNoNull("OrderNumber");
		System.out.println(payCode);
		// The comparison is on strings, so only an exact "0" total is skipped; for example "0.00"
		// still starts a payment.
		if (!orderNumber.equals("") && !"0".equals(totalAmount)) {
			// Stores the whole order response in the application object before leaving for
			// payment.
			getMyApplication().setAddorderdata(data);
			System.out.println(data);
			// PayCode "120" goes to Alipay with the successful callback; any other code opens the
			// WeChat pay screen with the order number and the formatted subtotal.
			if (payCode.equals("120")) { // 支付宝
				pay_treasure.pay(orderNumber, successful);
			} else { // 微信
				Intent intent = new Intent(UserOrderDetailActivity.this, WXPayEntryActivity.class);
				intent.putExtra("OrderNumber", orderNumber);
				intent.putExtra("Subtotal", StringUtil.getFormatMoney(totalAmount));
				startActivity(intent);
			}
		}
	}

	/**
	 * On success it flags the refresh, reloads this order, and brings OrderConfirmActivity
	 * forward; REORDER_TO_FRONT reuses an instance already in the task instead of stacking a new
	 * one. A false flag does nothing.
	 */
	AddOrderActivity.PayForSuccessOrfailure successful = new AddOrderActivity.PayForSuccessOrfailure() {
		@Override
		public void payForSuccessOrfailure(boolean flag) {
			if (flag) {
				RefreshMyOrder = true;
				mContext.getInitUrl();
				Intent intent = new Intent(UserOrderDetailActivity.this, OrderConfirmActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}

		}
	};

	/**
	 * 获取订单信息
	 */
	private Runnable Getorderdetail_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				JsonMap<String, Object> map = new JsonMap<String, Object>();
				// Posts an empty body to the detail URL for orderNo; the request code 0x0083 is
				// checked again in the callback.
				mGetData.doPost(callback, "https://api.shop.example/Order/GetDetail/" + orderNo, map, 0x0083);
			} catch (Exception e) {
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};

	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void response(JsonMap<String, Object> result, int what, int index) {
			// Only a success whose result is non-empty and carries code 0x0083 is stored and
			// drawn; any failure shows the server's error_msg.
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				loadingToast.dismiss();
				if (result.size() > 0 && what == 0x0083) {
					data = result;
					setdata(data);
				}
			} else {
				loadingToast.dismiss();
				toast.showToast(result.getString("error_msg"));
			}
		}

		@Override
		public void responseList(List<JsonMap<String, Object>> result, int what, int index) {

		}
	};

	// 点击编辑收货人信息跳转到修改身份证信息界面
	@OnClick(R.id.order_detail_tv_isfull)
	public void userOrderDetailOnclick(View view) {
		Intent intent =new Intent(UserOrderDetailActivity.this, EditItheIdInformationActivity.class);
		intent.putExtra("OrderNumber",orderNo);
		// Request code 1; onActivityResult reacts to result code 1 and ignores the request code.
		startActivityForResult(intent, 1);
	}

	private void setdata(JsonMap<String, Object> data) {
		CreateTime = data.getStringNoNull("CreateTime");
		if (CreateTime != null && CreateTime.length() != 0) {
			// Keeps only the text before the first "T", so a "dateTtime" value shows just the date
			// part.
			CreateTime = CreateTime.split("T")[0];
		}

		System.out.println("data=" + data);
		orderType = data.getStringNoNull("OrderType");
		// A missing PayStatus defaults to 1 and counts as paid; any other value is shown as
		// unpaid.
		int payState =data.getInt("PayStatus", 1);
		if (payState == 1) {
			order_detail_pay_status.setText("已付款");
		} else {
			order_detail_pay_status.setText("未付款");

		}
		// PayCode 20, also the default, shows the WeChat icon; every other code shows the QQ icon.
		int paycode = data.getInt("PayCode", 20);
		if (paycode == 20) {
			order_detail_pay_code_qq.setVisibility(View.GONE);
			order_detail_pay_code_wechat.setVisibility(View.VISIBLE);
		} else {
			order_detail_pay_code_qq.setVisibility(View.VISIBLE);
			order_detail_pay_code_wechat.setVisibility(View.GONE);
		}

		JsonMap<String, Object> jsonMap = data.getJsonMap("Coupon");
		// An empty coupon name falls back to the default coupon text in normal colour.
		String showcoupons = jsonMap.getStringNoNull("CouponName", "");
		if (!"".equals(showcoupons)) {
			tv_order_coupons.setText(showcoupons);
			tv_order_coupons.setTextColor(Color.parseColor("#FF1E64"));
		} else {
			tv_order_coupons.setText(getString(R.string.shopping_add_order_text_coupons));
		}

		String showNote = data.getStringNoNull("Note");
		if (!showNote.equals("")) {
			tv_order_note.setText(showNote);
			tv_order_note.setTextColor(Color.parseColor("#FF1E64"));
		} else {
			// An empty note falls back to the same string resource used for an empty coupon.
			tv_order_note.setText(getString(R.string.shopping_add_order_text_coupons));
		}
		String strProvince =data.getStringNoNull("ProvinceName");
		String strCity =data.getStringNoNull("CityName");
		String strRegion = data.getStringNoNull("RegionName");
		String Address = data.getStringNoNull("Address");

		// Province, city, region and street are joined with no separators.
		String address = strProvince + strCity + strRegion + Address;
		tv_creat_time.setText(CreateTime);
		tv_address_name.setText(data.getStringNoNull("ReceiverName"));
		tv_address_phone.setText(data.getStringNoNull("Mobile"));
		if ("".equals(payAdress)) {
			tv_address_detail.setText(address);
		} else {
			tv_address_detail.setText(payAdress);
		}
		// Each setdata call installs a fresh listener that replaces the previous one.
		tv_card_isfull.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserOrderDetailActivity.this, EditItheIdInformationActivity.class);
				intent.putExtra("OrderNumber", orderNo);
				startActivityForResult(intent, 1);
			}
		});
		String cradId = data.getStringNoNull("IdentityNumber");
		if (cradId != null && !cradId.equals("")) {
			// The identity number is formatted by StringUtil.cardId before it is displayed.
			cradId = StringUtil.cardId(cradId);
			tv_card_number.setText(cradId);
			tv_card_nofull.setVisibility(View.VISIBLE);
		} else {
			tv_card_nofull.setVisibility(View.INVISIBLE);
		}

		orderdata = data.getList_JsonMap("OrderList");
		// More than one sub-order means the order was split, so the split row shows with the main
		// order number.
		if (orderdata.size() > 1) {
			rl_order_split.setVisibility(View.VISIBLE);
			tv_order_no.setText(orderNo);
		} else {
			rl_order_split.setVisibility(View.GONE);
		}
		tv_order_status.setText(OrderStatus);
		// A fee that getDouble cannot read is logged and left at 0.00; a non-zero fee is formatted
		// after the fullwidth yen sign.
		double taxfee = 0.00;
		try {
			taxfee = data.getDouble("TaxFee", 0.00);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (taxfee != 0.00) {
			tv_order_tax.setText("\uFFE5" + StringUtil.getFormatMoney(taxfee));
		} else {
			tv_order_tax.setText("\uFFE5" + "0.00");
		}

		double freight = 0.00;
		try {
			freight = data.getDouble("PostFee", 0.00);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Zero freight shows the free-shipping text instead of an amount.
		if (freight != 0.00) {
			tv_order_freight.setText("\uFFE5" + StringUtil.getFormatMoney(freight));
			tv_order_freight.setTextColor(Color.parseColor("#FF1E64"));
		} else {
			tv_order_freight.setText(R.string.u_o_d_frieght_free);
		}

		tv_order_total.setText("\uFFE5" + StringUtil.getFormatMoney(data.getStringNoNull("TotalAmount")));// 总金额

		// Normalizing first keeps Integer.parseInt from failing on a missing extra.
		if (status == null || "null".equals(status) || "".equals(status)) {
			status = "0";
		}
		// Code 5 hides the pay button outright; otherwise it is visible only when PayStatus is not
		// 1, for example PayStatus 2 shows it.
		if (Integer.parseInt(status) == 5) {
			tv_order_gopay.setVisibility(View.GONE);
		} else {
			int payStatus = data.getInt("PayStatus", 1);
			if (payStatus ==1) {
				tv_order_gopay.setVisibility(View.GONE);
			} else {
				tv_order_gopay.setVisibility(View.VISIBLE);
			}
		}

		// Type "1" is labelled a common order and any other value a second order type; a null type
		// leaves the label unchanged.
		if (orderType != null) {
			if (orderType.equals("1")) {
				order_detail_order_type.setText(R.string.common_order);
			} else {
				order_detail_order_type.setText(R.string.hundle_order);
			}
		}
		// Shows the countdown area only for msg "1", and hides it again when the status text
		// equals the cancelled-order string.
		if ("1".equals(msg)) {
			ll_daojishi.setVisibility(View.VISIBLE);
			if (getString(R.string.the_order_was_cancelled).equals(OrderStatus)) {
				if ("1".equals(msg)) {
					ll_daojishi.setVisibility(View.GONE);
				}
			} else {

				time = data.getStringNoNull("CreateTime");
				String PayExpireTime = data.getStringNoNull("PayExpireTime");

				// A countdown result of "0" or empty disables the pay button; any other value
				// enables it and starts the per-second timer.
				long longCountDown = StringUtil.longCountDown(time, PayExpireTime);
				String timer_str = StringUtil.getTheCountdownToPayChannels(time, longCountDown);
				if ("0".equals(timer_str) || "".equals(timer_str)) {
					tv_order_gopay.setBackgroundResource(R.drawable.checkout_disable_2);
					tv_order_gopay.setEnabled(false);
				} else {
					tv_order_gopay.setBackgroundResource(R.drawable.confirm_order);
					tv_order_gopay.setEnabled(true);
					isTimer();
				}
			}
		}
		setOrderAdpter(orderdata);
	}

	public void isTimer() {
		if (ll_daojishi != null) {
			try {
				// The guard stops a second timer from starting when setdata runs again, for
				// example after a reload following payment.
				if (timerTask == null || timer == null) {
					timerTask = new TimerTask() {
						@Override
						public void run() {
							// The TimerTask runs on the Timer's own thread, so it only posts
							// message 1 and the Handler updates the views on the main thread.
							Message msg = Message.obtain();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					};
					timer = new Timer();
					timer.schedule(timerTask, 1000, 1000); // 每隔一秒发一个信息
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Each tick recomputes the remaining time from data; at "0" it disables payment,
				// shows the ended and cancelled texts, and stops the timer for good.
				long longCountDown = StringUtil.longCountDown(time, data.getStringNoNull("PayExpireTime"));
				String timer_str = StringUtil.getTheCountdownToPayChannels(time, longCountDown);
				if ("0".equals(timer_str)) {
					tv_order_gopay.setBackgroundResource(R.drawable.checkout_disable_2);
					tv_order_gopay.setEnabled(false);
					tv_count_dowm_text.setText(getString(R.string.the_event_is_over_and_has_been_robbed));
					tv_order_status.setText(getString(R.string.the_order_was_cancelled));
					if (timer != null) {
						timerTask.cancel();
						timer.cancel();
						timerTask = null;
						timer = null;
					}
				} else {
					tv_order_gopay.setEnabled(true);
					String PayStatus = data.getStringNoNull("PayStatus");
					// Digits are only drawn while PayStatus is "2"; the text is split on ":", so
					// "01:05:09" fills the three fields with 01, 05 and 09.
					if (PayStatus.equals("2")) {
						if (timer_str != null && !timer_str.equals("") && !"0".equals(timer_str)) {
							String[] split = timer_str.split(":");
							cut_down_time1.setText(split[0]);
							cut_down_time2.setText(split[1]);
							cut_down_time3.setText(split[2]);
						}
					}
				}
			}
		}

		;
	};

	/**
	 * Row clicks from the adapter are received here and ignored.
	 */
	private OrderDetailOrderListAdapter.MyOrderDetailCallBack orderdetailcallback = new OrderDetailOrderListAdapter.MyOrderDetailCallBack() {
		@Override
		public void click(JsonMap<String, Object> json, int position) {
		}
	};

	private void setOrderAdpter(List<JsonMap<String, Object>> data) {
		// Binds each sub-order's "OrderNumber" to item_o_d_tv_order_no in the item layout.
		orderListAdapter = new OrderDetailOrderListAdapter(mContext, data,

				R.layout.item_order_detail_order_list,

				new String[] { "OrderNumber" },

				new int[] { R.id.item_o_d_tv_order_no },

				0, bitmapUtils, bitmapUtilsAvatar, orderdetailcallback);
		ll_order_list.setAdapter(orderListAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from the edit screen reloads the order and marks the list for refresh.
		if (resultCode == 1) {
			getInitUrl();
			RefreshMyOrder = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer first keeps ticks from reaching views after the activity is gone.
		stopCancel();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Result 1 is set only when something changed; otherwise the default result stands.
		if (RefreshMyOrder) {
			setResult(1);
		}
		super.finish();
	}

	public void stopCancel() {
		// Checking timer alone is enough because timer and timerTask are always set and cleared
		// together.
		if (timer != null) {
			timerTask.cancel();
			timer.cancel();
			timerTask = null;
			timer = null;
		}
	}

	private TimerTask timerTask;

	/**
	 * Static setter for payAdress; the next setdata call on any instance shows this address.
	 */
	public static void getAdress(String adress) {
		payAdress = adress;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the override on pause, so a later reload falls back to the address from the
		// response.
		if (!"".equals(payAdress)) {
			payAdress = "";
		}

	}

}

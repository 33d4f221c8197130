/*
 * Shows the order-confirmation screen for a set of goods and turns it into a placed order and a
 * payment. onCreate takes the prepared check result from the application object, and setdata fills
 * in the products, address, freight, tax, total and coupon spinner from it. Picking a different
 * coupon reposts the product list as a check request (code 120), and its reply runs through
 * setdata again. Confirming posts the products, coupon, address id, pay code and note as a create
 * request (code 121). The shared callback then redraws the page, opens OrderConfirmActivity for a
 * zero total, or hands the order number to one of two payment screens.
 */
package com.belmebex.herbuy101.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.android.msp.demo.paydemo.PayDemoActivity;
import com.google.gson.Gson;
import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.adapter.AddOrderProductAdapter;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.UmengClickUtils;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.ListViewNoScroll;
import com.belmebex.herbuy101.view.LoadingDialog;
import com.belmebex.herbuy101.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import telromex.util.used.json.JsonMap;

/**
 * 订单确认页面
 */
public class AddOrderActivity extends AymActivity{

	/**
	 * Fields marked with ViewInject below stay null until ViewUtils.inject runs in onCreate, so no
	 * view field may be touched before that call.
	 */
	private final String TAG = this.getClass().getSimpleName();
	// 支付编码
	private int pay = 120;
	// 反射页面调用时的上下文对象值
	private AddOrderActivity mContext;
	// 商品信息
	private List<JsonMap<String, Object>> productData = new ArrayList<JsonMap<String, Object>>();
	// 商品列表适配器
	private AddOrderProductAdapter productAdapter;
	// 订单信息JsonMap
	private JsonMap<String, Object> orderinfo;
	// 网络工具
	private GetData getdata;
	// 加载对话框
	private LoadingDialog loadingDialog;
	// 优惠券集合
	private List<JsonMap<String, Object>> couponData;
	// 优惠码
	private String couponCode = "";
	// 收货地址
	private JsonMap<String, Object> addressinfo;
	// 地址Id
	private int addressId = -1;
	// 选中的商品
	private String mapString;
	// 订单号
	private String OrderNumber = "";
	// 存在不可购买商品时为1
	private int cart = 0;
	// 标志位
	private boolean motifyAddress = false;
	// 商品总数
	private int shoppingnum = 0;
	// 是否购物车进入
	private int isshopping = 0;
	// 判断支付方式是支付宝支付还是微信支付
	private boolean payMethod = false;
	// 所有的数据
	private JsonMap<String, Object> data;

	@ViewInject(R.id.add_order_tv_order_confirm)
	private TextView tv_order_confirm;
	@ViewInject(R.id.add_order_ll_address_tv_new)
	private LinearLayout tv_new_address;
	@ViewInject(R.id.add_order_ll_address_view)
	private LinearLayout ll_address_view;
	@ViewInject(R.id.add_order_lvs_product_list)
	private ListViewNoScroll lvs_product_list;
	@ViewInject(R.id.shopping_add_order_address_tv_name)
	private TextView tv_address_name;
	@ViewInject(R.id.add_order_tv_order_money)
	private TextView tv_order_money;
	@ViewInject(R.id.add_order_ll_coupons)
	private LinearLayout ll_coupons;
	@ViewInject(R.id.add_order_sp_coupons)
	private Spinner sp_coupons;
	@ViewInject(R.id.tv_no_counp)
	private TextView tv_no_counp;
	@ViewInject(R.id.shopping_add_order_address_tv_add)
	private TextView tv_address_add;
	@ViewInject(R.id.shopping_add_order_address_tv_phone)
	private TextView tv_address_phone;
	@ViewInject(R.id.shopping_add_order_address_tv_number)
	private TextView tv_address_number;
	@ViewInject(R.id.add_order_ll_address_number_fill)
	private TextView tv_address_number_fill;
	@ViewInject(R.id.add_order_tv_freight)
	private TextView tv_freight;
	@ViewInject(R.id.add_order_tv_weight)
	private TextView tv_weight;
	@ViewInject(R.id.add_order_list_cart_total)
	private RelativeLayout rl_cart_total;
	@ViewInject(R.id.add_order_list_product)
	private TextView tv_list_product;
	@ViewInject(R.id.add_order_list_product_back)
	private TextView tv_product_back;
	@ViewInject(R.id.add_order_list_product_price)
	private TextView tv_product_price;
	@ViewInject(R.id.add_order_tv_tax)
	private TextView tv_tax;
	@ViewInject(R.id.add_order_et_view)
	private EditText et_view;
	@ViewInject(R.id.ll_order_alipay)
	private LinearLayout ll_order_alipay;
	@ViewInject(R.id.ll_order_wechat)
	private LinearLayout ll_order_wechat;
	@ViewInject(R.id.add_order_iv_alipay)
	private ImageView iv_alipay;
	@ViewInject(R.id.add_order_ll_pay_way)
	private RelativeLayout order_ll_pay_way;

	// 支付方式对话框
	private View allMsgView;
	/**
	 * Built once in onCreate. Each radio button shows one payment row, hides the other, sets
	 * payMethod and dismisses it, and any successful reply also dismisses it.
	 */
	private Dialog allMsg;
	private RadioButton weixin_pay;
	private RadioButton alipay_pay;
	/**
	 * Static handle set to the most recently created instance in onCreate; nothing in this class
	 * clears it.
	 */
	public static AddOrderActivity instance = null;
	/**
	 * Created anew for each order confirmed with payMethod true; its pay call reports back through
	 * the successful callback.
	 */
	private PayDemoActivity pay_treasure;
	/**
	 * Detailed address text set through getInfoadress. While it is non-empty, setAddress shows it
	 * instead of the composed area-plus-street text, and onPause empties it.
	 */
	private static String InfoAdress = "";
	/**
	 * Reread from the shared preference key "id" (default empty) at the start of each request
	 * runnable and appended to the request path.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_add_order);
		UmengClickUtils.addEventClck(AddOrderActivity.this, "OrderCheck");
		initActivityTitle(R.string.shopping_add_order_title, true);
		// mContext is the Intent source and finish target used by the click handlers and the
		// response callbacks.
		mContext = this;
		instance = this;
		// 注入所有页面上得控件
		ViewUtils.inject(this);

		getdata = new GetData(this);
		// 接收上一个页面传递的数据
		isshopping = getIntent().getIntExtra("msg1", 0);
		//从上一个页面获得数据
		data = getMyApplication().getAddorderdata();
		// setdata writes to the injected views, so it must follow ViewUtils.inject. It uses the
		// data cached in the application object, so no network call is made when the screen opens.
		setdata(data);
		//对话框填充
		allMsgView = LayoutInflater.from(AddOrderActivity.this).inflate(R.layout.dialog_pay,
				null);
		// The dialog is created without content; selectDialog attaches allMsgView when it is
		// shown.
		allMsg = new AlertDialog.Builder(AddOrderActivity.this).create();
		weixin_pay = (RadioButton) allMsgView.findViewById(R.id.rb_weixin_pay);
		alipay_pay = (RadioButton) allMsgView.findViewById(R.id.rb_alipay_pay);
		//微信支付选择
		weixin_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// payMethod false makes GetCreateOrder_Runnable send PayCode 20 and routes a paid
				// order to WXPayEntryActivity.
				ll_order_wechat.setVisibility(View.VISIBLE);
				ll_order_alipay.setVisibility(View.GONE);
				//设置支付为微信支付
				payMethod = false;
				allMsg.dismiss();// 对话框关闭
			}
		});
		//支付宝支付选择
		alipay_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// payMethod true makes the create request send PayCode 120 and routes a paid order
				// to PayDemoActivity.pay.
				ll_order_alipay.setVisibility(View.VISIBLE);
				ll_order_wechat.setVisibility(View.GONE);
				payMethod = true;
				allMsg.dismiss();// 对话框关闭
			}
		});

	}
	//页面从暂停回到运行时调用
	@Override
	protected void onResume() {
		super.onResume();

		// Only the two address-navigation handlers raise motifyAddress, so other resumes, such as
		// returning from a payment screen, leave the shown address alone. The address comes back
		// through the application object, not through an activity result.
		if(motifyAddress == true) {
			addressinfo = getMyApplication().getAddressData();
			if(addressinfo != null && addressinfo.size() > 0)
			{
				tv_new_address.setVisibility(View.GONE);
				ll_address_view.setVisibility(View.VISIBLE);
				setAddress(addressinfo);
			}
			else {
				tv_new_address.setVisibility(View.VISIBLE);
				ll_address_view.setVisibility(View.GONE);
			}
			// Cleared so that later resumes do not reread the application's address.
			motifyAddress = false;
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	@OnClick(R.id.activity_shopping_add_order_nav_back)
	public void back(View view) {
		// Returns to the cart screen, reusing an existing instance in the task because of
		// REORDER_TO_FRONT, and finishes this screen.
		Intent intent = new Intent(mContext,
				ShoppingCartActivity.class);
		// 将已有的页面移到前台
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		mContext.finish();
	}

	/**
	 * 跳转到收货地址页面
	 * 
	 * @param view
	 */
	@OnClick(R.id.add_order_ll_address_tv_new)
	public void tv_new_address(View view) {
		// Set before leaving so that onResume reloads the address from the application object on
		// return.
		motifyAddress = true;
		Intent intent = new Intent(mContext,
				AddaNewAddressActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("goodsreceipt", "3");
		startActivity(intent);
	}

	/**
	 * 选择地址
	 * @param view
	 */
	public void goAddressList(View view) {
		motifyAddress = true;
		Intent intent = new Intent(mContext,
				ConfigureRecipientActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("isclick", "2");
		intent.putExtra("id", addressId);
		startActivity(intent);
		// The current address is placed in the application object, which onResume reads back when
		// motifyAddress is set, unless the next screen replaces it there.
		getMyApplication().setAddressData(addressinfo);
	}

	/**
	 * 确认按钮
	 * @param view
	 */
	@OnClick(R.id.add_order_tv_order_confirm)
	public void order_confirm(View view) {
		// addressId stays -1 until setAddress reads a DeliveryAddressId, so no create request is
		// sent without an address. The create request runs on the thread pool, and its reply
		// arrives as code 121.
		if (addressId == -1) {
			toast.showToast(R.string.no_addres);
		} else {
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(GetCreateOrder_Runnable);
		}
	}

	/**
	 * 选择支付方式
	 * @param view
	 */
	@OnClick(R.id.add_order_ll_pay_way)
	public void add_order_ll_pay_way(View view) {
		selectDialog();
	}

	/**
	 * 获取订单数据
	 */
	private void getData() {
		// The loading toast is shown before the background check request. The callback dismisses
		// it on every reply, and the runnable dismisses it if building the request throws.
		loadingToast.show();
		ThreadPoolManager.getInstance().execute(GetAddOrder_Runnable);
	}

	/**
	 * 根据数据填充页面
	 * 
	 * @param data
	 */
	private void setdata(JsonMap<String, Object> data) {
		// 订单商品
		this.orderinfo = data;
		// Both are reset so that a reload from a new check result replaces the list and the count
		// instead of adding to them.
		productData.clear(); shoppingnum = 0;
		System.out.println(data);
		// 得到地址信息
		JsonMap<String, Object> address = orderinfo
				.getJsonMap("DeliveryAddress");
		// A missing or empty DeliveryAddress shows the new-address entry and leaves addressId
		// unchanged.
		if (address == null || address.size() == 0) {
			tv_new_address.setVisibility(View.VISIBLE);
			ll_address_view.setVisibility(View.GONE);
		} else {
			tv_new_address.setVisibility(View.GONE);
			ll_address_view.setVisibility(View.VISIBLE);
			setAddress(address);
		}

		// 商品有效集合
		List<JsonMap<String, Object>> ValidList = data
				.getList_JsonMap("ValidList");
		// Each group gets its own flog tag: 0 valid, 1 stockout, 2 expired, 3 coming, 4 invalid.
		// The tags stay in the maps and go out with productData in later requests. The count sums
		// Quantity over all five groups; for example, valid quantities 2 and 1 plus one stockout
		// item with 3 give 6.
		for (JsonMap<String, Object> map : ValidList) {
			// 0 表示这个商品为可以被购买的
			map.put("flog", 0);
			// 商品数量统计
			shoppingnum += map.getInt("Quantity", 0);
		}
		// 脱销集合
		List<JsonMap<String, Object>> StockoutList = data
				.getList_JsonMap("StockoutList");
		// Any item in this group or in the later non-valid groups sets cart to 1.
		for (JsonMap<String, Object> map : StockoutList) {
			map.put("flog", 1);
			shoppingnum += map.getInt("Quantity", 0);
			// 脱销状态
			cart = 1;
		}
		// 过期集合
		List<JsonMap<String, Object>> ExpireList = data
				.getList_JsonMap("ExpireList");
		for (JsonMap<String, Object> map : ExpireList) {
			map.put("flog", 2);
			shoppingnum += map.getInt("Quantity", 0);
			// 过期状态
			cart = 1;
		}
		// 商品即将到的集合
		List<JsonMap<String, Object>> CommingList = data
				.getList_JsonMap("CommingList");
		for (JsonMap<String, Object> map : CommingList) {
			map.put("flog", 3);
			shoppingnum += map.getInt("Quantity", 0);
			// 预售状态
			cart = 1;
		}

		// 失效集合
		List<JsonMap<String, Object>> InvalidList = data
				.getList_JsonMap("InvalidList");
		for (JsonMap<String, Object> map : InvalidList) {
			map.put("flog", 4);
			shoppingnum += map.getInt("Quantity", 0);
			cart = 1;
		}

		// 把所有的等级集合放入商品集合中
		productData.addAll(ValidList);
		productData.addAll(StockoutList);
		productData.addAll(ExpireList);
		productData.addAll(CommingList);
		productData.addAll(InvalidList);
		// 设置商品适配器
		productAdapter = new AddOrderProductAdapter(this, productData,
				R.layout.item_add_order_product, new String[] { "GoodsName",
						"GoodsImage", "" }, new int[] {
						R.id.item_order_tv_name, R.id.item_order_product_img },
				0, bitmapUtils, bitmapUtilsAvatar);
		// 设置商品适配器
		lvs_product_list.setAdapter(productAdapter);
		// 设置显示的商品数量
		tv_list_product.setText(String.format(
				getString(R.string.u_o_l_tv_product_number), shoppingnum));
		// 获得运费
		double freight = 0;
		double weight = 0;
		// If reading PostFee throws, the exception is caught and both values stay 0, so the
		// freight line shows the free-shipping string.
		try {
			freight = data.getJsonMap("PostFee").getDouble("Fee", 0.00);
			weight = data.getJsonMap("PostFee").getDouble("Weight", 0.00);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (freight != 0) {
			tv_freight.setText("￥" + StringUtil.getFormatMoney(freight));
		} else {
			tv_freight.setText(R.string.shopping_add_order_freight_free);
		}
		// 总重量
		if (weight != 0) {
			tv_weight.setText("总重量：" + weight + "0g");
		} else {
			tv_weight.setText("总重量：" + "0g");
		}
		// 设置订单金额
		tv_order_money.setText("￥"
				+ StringUtil.getFormatMoney(data.getStringNoNull("Subtotal")));
		// 操作是否失败
		String massage = data.getStringNoNull("ErrorMessage");
		// A server ErrorMessage is shown as a toast, but the page is still filled in from the same
		// data.
		if (massage != null && !massage.equals("")) {
			toast.showToast(massage);
		}
		// 优惠券集合
		List<JsonMap<String, Object>> CouponList = data
				.getList_JsonMap("CouponList");
		// A missing or empty coupon list hides the spinner and shows the no-coupon text instead.
		if (CouponList != null && CouponList.size() > 0) {
			ll_coupons.setVisibility(View.VISIBLE);
			setAdapter_coupons(CouponList);
			tv_no_counp.setVisibility(View.GONE);
		} else {
			ll_coupons.setVisibility(View.GONE);
			tv_no_counp.setVisibility(View.VISIBLE);
		}
		//设置商品税
		double taxFee = 0;
		// Any failure reading TaxFee leaves it at 0, which displays as ￥0.00.
		try {
			taxFee = data.getDouble("TaxFee",0.00);
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(taxFee != 0) {
			tv_tax.setText("￥"+StringUtil.getFormatMoney(taxFee));
		}else {
			tv_tax.setText("￥0.00");
		}


	}

	/**
	 * 设置地址
	 * 
	 * @param data
	 */
	private void setAddress(JsonMap<String, Object> data) {
		// addressId is later sent as DeliveryAddressId on create and passed to the address list. A
		// map without that key gives -1, which blocks confirmation.
		this.addressinfo = data;
		// 收货地址id
		addressId = data.getInt("DeliveryAddressId", -1);
		// 收货人姓名
		tv_address_name.setText(data.getStringNoNull("ReceiverName"));
		// 收货人地址
		String address = data.getJsonMap("Province").getStringNoNull("AreaName")
				+ data.getJsonMap("City").getStringNoNull("AreaName")
				+ data.getJsonMap("Region").getStringNoNull("AreaName")
				+ data.getStringNoNull("Address");
		// 没有详细地址时显示完整地址
		if ("".equals(InfoAdress)) {
			// The composed text joins the Province, City and Region AreaName values and the street
			// Address with no separators.
			tv_address_add.setText(address);
		} else {
			tv_address_add.setText(InfoAdress);
		}
		// 收货人手机号
		tv_address_phone.setText(data.getStringNoNull("Mobile"));
		// 收货人身份证号
		String cardnumber = data.getStringNoNull("IdentityNumber");
		// The raw IdentityNumber goes through StringUtil.cardId before display. When that result
		// is empty, the fill-in prompt is shown.
		cardnumber = StringUtil.cardId(cardnumber);
		tv_address_number.setText(cardnumber);
		// 收货人没有详细身份证号添加(填写)
		if (!cardnumber.equals("")) {
			tv_address_number_fill.setVisibility(View.GONE);
		} else {
			tv_address_number_fill.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置优惠券集合
	 * 
	 * @param data
	 */
	private void setAdapter_coupons(final List<JsonMap<String, Object>> data) {
		if (data != null) {
			System.out.println(data);
			couponData = data;
			// The array is one slot longer than the coupon list. Index 0 holds the placeholder
			// prompt, and spinner position p maps to couponData[p - 1].
			String[] coupons = new String[data.size() + 1];
			coupons[0] = "请选择优惠券";
			for (int i = 1; i < data.size() + 1; i++) {
				coupons[i] = data.get(i - 1).getStringNoNull("CouponName");
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, coupons);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_coupons.setAdapter(adapter);
			// 选中当前使用的优惠券
			for (int i = 0; i < data.size(); i++) {
				// Restores the coupon in use after a reload. For example, if couponCode matches
				// the coupon at list index 1, the spinner goes to position 2; with no match it
				// stays on the placeholder.
				if (couponCode
						.equals(couponData.get(i).getStringNoNull("CouponCode"))) {
					sp_coupons.setSelection(i + 1);
				}
			}

			// 添加Spinner的监听事件
			sp_coupons
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							int selectPosition = sp_coupons
									.getSelectedItemPosition();
							// A check request starts only when the chosen code differs from
							// couponCode. The programmatic selection made after each reload
							// already matches the current code, so it does not start another
							// request.
							if (sp_coupons.getSelectedItem() != null) {
								// 是否取消了优惠券
								if (selectPosition == 0) {
									// 如果原优惠券不是空字符串
									if (!couponCode.equals("")) {
										// 改为空字符串
										couponCode = "";
										// Choosing the placeholder clears the code and rechecks
										// the order without a coupon.
										getData();
									}
									// 除了初始化虚假第一条，其他为正式优惠券
								} else {
									String couponCode1 = couponData
											.get(selectPosition - 1)
											.getStringNoNull("CouponCode");
									// 选择的优惠券和原来的优惠券不一致
									if (!couponCode1.equals(couponCode)) {
										couponCode = couponCode1;
										getData();
									}

								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							int selectPosition = sp_coupons
									.getSelectedItemPosition();
							if (sp_coupons.getSelectedItem() != null) {
								couponCode = couponData.get(selectPosition).getStringNoNull("CouponCode");
							}
						}
					});

		}
	}

	/**    * 获取订单、加载订单数据的线程    */
	private Runnable GetAddOrder_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Serializes the whole productData list, flog tags included, and adds CouponCode
				// only when one is selected. The reply comes back as code 120 and is redrawn by
				// setdata.
				userId = sp.getString("id", "");
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				// 获取所有的商品数据集合
				String Json = new Gson().toJson(productData);
				param.add(new BasicNameValuePair("Json", Json));
				// 优惠券Code
				if (!couponCode.equals("")) {
					param.add(new BasicNameValuePair("CouponCode", couponCode));
				}
				conn.goPost(callback,
						"https://api.shop.example/Order/Check/" + userId, param,
						120);
			} catch (Exception e) {
				e.printStackTrace();
				// Closes the loading toast when building or sending the request throws here, so it
				// does not stay on screen.
				loadingToast.dismiss();
			}
		}
	};

	/**    * 创建订单的线程    */
	private Runnable GetCreateOrder_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				userId = sp.getString("id", "");
				System.out.println(userId);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				// 获取所有的商品数据集合
				String Json = new Gson().toJson(productData);
				param.add(new BasicNameValuePair("Json", Json));
				// 优惠券Code
				if (!couponCode.equals("")) {
					param.add(new BasicNameValuePair("CouponCode", couponCode));
				}
				// 收货地址id
				param.add(new BasicNameValuePair("DeliveryAddressId", addressId
						+ ""));
				//判断支付方式，默认支付方式为微信支付
				if(payMethod){
					// pay is recomputed from payMethod on every create, so its initial 120 is
					// overwritten. With the default payMethod false, the order goes out as 20.
					pay = 120;
				}else{
					pay = 20;
				}
				// 支付方式  120支付宝 20微信支付
				param.add(new BasicNameValuePair("PayCode", pay + ""));
				// 备注
				String Note = et_view.getText().toString().trim();
				// The note is trimmed and sent only when it is non-empty.
				if (!TextUtils.isEmpty(Note)) {
					param.add(new BasicNameValuePair("Note", Note));
				}
				conn.goPost(callback, "https://api.shop.example/Order/Create/" + userId,
						param, 121);
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}
		}
	};

	/**
	 * 异步回调响应
	 */
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void response(JsonMap<String, Object> result, int what, int index) {
			// The loading toast is dismissed for every reply, success or failure, before the
			// request code is examined.
			loadingToast.dismiss();
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Closes the payment-method dialog on any successful reply.
				allMsg.dismiss();

				switch (what) {
					case 120:
						setdata(result);
						break;

					case 132:
						break;

					case 121:
						// 订单号
						OrderNumber = result.getStringNoNull("OrderNumber");
						double Subtotal = result.getDouble("Subtotal", 0);
						List<JsonMap<String, Object>> datavalid = result.getList_JsonMap("ValidList");
						String title = "";
						if(datavalid !=null && datavalid.size() >0){
						for(int i =0; i< datavalid.size(); i++){
							title = title + datavalid.get(i).getStringNoNull("GoodsName");
						}
					}
						// An empty OrderNumber means the reply is redrawn as a check result. A
						// zero Subtotal goes straight to OrderConfirmActivity marked as success,
						// and any other total continues to payment below.
						if (OrderNumber.equals("")) {
							setdata(result);
						} else if(Subtotal==0){
							// The create reply is stored in the application object, the same place
							// onCreate reads its data from.
							getMyApplication().setAddorderdata(result);
							Intent intent = new Intent(mContext,
									OrderConfirmActivity.class);
							// 将已有的页面移到前台
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("msg4", "0");
                            intent.putExtra("isSuccess", "0");
							startActivity(intent);
							mContext.finish();
						}
						// With payMethod true, PayDemoActivity.pay gets the order number and the
						// successful callback, and this screen stays open until that callback
						// finishes it. Otherwise the order number and formatted total go to
						// WXPayEntryActivity, and this screen finishes at once.
						if(!OrderNumber.equals("") && Subtotal !=0){
							getMyApplication().setAddorderdata(result);
						// 去支付
							if(payMethod){
								pay_treasure = new PayDemoActivity(AddOrderActivity.this);
								pay_treasure.pay(OrderNumber,successful);
							}else{
								Intent pay = new Intent(mContext,
										WXPayEntryActivity.class);
								pay.putExtra("OrderNumber", OrderNumber);
								pay.putExtra("Subtotal", StringUtil.getFormatMoney(Subtotal));
								startActivity(pay);
								mContext.finish();
							}

					}
							break;

					default:
						break;
				}
			} else {
				// Failure replies show error_msg from the result map as a toast.
				toast.showToast(result.getString("error_msg"));
			}
		}

		@Override
		public void responseList(List<JsonMap<String, Object>> l, int what,
								 int index) {
		}
	};

	PayForSuccessOrfailure successful = new PayForSuccessOrfailure() {
		@Override
		public void payForSuccessOrfailure(boolean issuccess) {
			// Both outcomes open OrderConfirmActivity with msg4 "0" and finish this screen.
			// isSuccess is "0" on success and "-1" on failure.
			Intent intent = new Intent(mContext,
					OrderConfirmActivity.class);
			// 将已有的页面移到前台
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("msg4", "0");
			if(issuccess) {
				intent.putExtra("isSuccess", "0");
			}else{
				intent.putExtra("isSuccess","-1");
			}
			startActivity(intent);
			mContext.finish();
        }
    };

	/**
	 * Callback type for the payment result; the successful field is its only implementation here.
	 */
	public interface PayForSuccessOrfailure{
		public abstract void payForSuccessOrfailure(boolean issuccess);
	}

	/**
	 *
	 * 功能描述：选择支付方式
	 *
	 */
	private void selectDialog() {
		allMsg.show();
		// The content view is set after show() so that it replaces the layout AlertDialog installs
		// when it is first shown.
		allMsg.getWindow().setContentView(allMsgView);
	}
	//接收数据方法
	public static void getInfoadress(String particularadress){
		// Static setter for InfoAdress. The value is used by the next setAddress call and cleared
		// in onPause.
		InfoAdress = particularadress;
	}
	@Override
	protected void onPause() {
		super.onPause();
		//当页面暂停时，将原来的值清空
		if(!"".equals(InfoAdress)){
			InfoAdress = "";
		}
	}
}

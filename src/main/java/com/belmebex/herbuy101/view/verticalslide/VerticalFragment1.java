/*
 * Shows the upper page of a product detail screen: it posts the goods number (and a numeric
 * customer id when one is given) from a pool thread with request code 108, then fills name,
 * origin, tax, price, discount, sale state, keyword tags and an image gallery from the reply. The
 * reply is kept in `data` and read later by the share button and by message 0 of the handler.
 * Timer tasks post messages 1 (gallery auto-advance, every 2 s) and 3 (countdown tick, every 1 s)
 * to the handler, which changes the views on its own thread. The host receives the computed stock
 * state and the image path of each newly selected picture through `PutShoppingAnimCartCallBack`.
 */
package com.belmebex.herbuy101.view.verticalslide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.ClassProductListActivity;
import com.belmebex.herbuy101.activity.CommoditydDetailsActivity;
import com.belmebex.herbuy101.activity.ImagePagerActivity;
import com.belmebex.herbuy101.adapter.ProductDetailAdapter;
import com.belmebex.herbuy101.interfaceutil.PutShoppingAnimCartCallBack;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.ProductDetGallery;
import com.belmebex.herbuy101.view.widget.WordWrapView;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import telromex.util.used.json.JsonMap;
import telromex.util.used.toast.ToastUtil;

/**
 * 上拉下拉第一页
 * 
 */
public class VerticalFragment1 extends Fragment {

	private View rootView;
	private GetData getdata;
	private ToastUtil toast;
	private ProductDetGallery commodityd_details_picture;
	private TextView commodityd_details_originName;
	private ImageView commodityd_details_flag;
	private TextView commodityd_details_share, commodityd_details_actual_price,
			commodityd_details_market_price, commodityd_details_discount,
			commodityd_details_end_distance;
	private TextView distance_sales_end_time_tv;
	/**
	 * Both are filled by assignmentText and feed the discount ratio price / marketPrice * 10; a
	 * value of 0 turns off the market price and discount display.
	 */
	private double marketPrice, price;
	private LinearLayout commodityd_details_zhishiqi;

	// 商品编号
	private String goodsNumber;
	// 商品的销售状态
	private int state;
	// 是否需要继续倒计时
	private boolean isNeedCountDown = false;
	// 保存商品图片的
	private List<JsonMap<String, Object>> data_picture;
	/**
	 * `timer` drives gallery auto-advance (message 1) and `timerTime` drives the countdown
	 * (message 3); each is null while stopped, and the stop methods test for null.
	 */
	private Timer timer, timerTime;
	private TimerTask timerTask, timerTimeTask;
	// 装载轮播的容器
	private LinearLayout ll_commodityd_details;
	private ProductDetailAdapter adapter;
	private ProductDetGallery g_commodityd_details;
	private Context getactivity;
	private JsonMap<String, Object> data;
	private WordWrapView view_wordwrap;
	/**
	 * Handler message 1 compares this to the current time and advances only when more than 1000 ms
	 * separate them; it stays 0 unless set elsewhere.
	 */
	private long time;

	private String startTime, endTime, userid;
	private CommoditydDetailsActivity act;
	// 剩余时间的容器
	private RelativeLayout rltime;
	private TextView tv_tax_fee;// 税费
	private TextView the_event_is_over_and_has_been_robbed;
	// 1.创建成员变量接口
	private PutShoppingAnimCartCallBack mPutshopcartcallback;

	// 1.0创建一个空的构造函数
	public VerticalFragment1() {
	}

	// 2.创建一个带参数的构造函数
	public VerticalFragment1(
			CommoditydDetailsActivity commoditydDetailsActivity,
			PutShoppingAnimCartCallBack putshopcartcallback) {
		// This constructor is the only path that sets `getdata` and `toast` up front; an instance
		// built through the empty constructor gets `getdata` lazily in isGetdataNull.
		act = commoditydDetailsActivity;
		getdata = new GetData(commoditydDetailsActivity);
		toast = KurarayFragment.TOAST;

		// 2.1.实例化接口(带参数的构造方法)
		mPutshopcartcallback = putshopcartcallback;
	}

	private BitmapUtils bitmapUtils_commodityd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the layout's root layout parameters are not applied until
		// the fragment container attaches the view.
		rootView = inflater.inflate(R.layout.vertical_fragment1, null);
		// 系统重建时经空构造函数创建，从宿主取得
		act = (CommoditydDetailsActivity) getActivity();
		// 商品详情轮播使用的
		bitmapUtils_commodityd = new BitmapUtils(act.getApplicationContext());
		bitmapUtils_commodityd.configDefaultLoadingImage(R.drawable.default_image_298);
		bitmapUtils_commodityd.configDefaultLoadFailedImage(R.drawable.default_image_298);
		// RGB_565 stores 2 bytes per pixel and drops alpha, halving memory against ARGB_8888 for
		// the carousel bitmaps.
		bitmapUtils_commodityd.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		Bundle arguments = getArguments();
		// Without arguments both goodsNumber and userid stay null and the request is still
		// attempted.
		if (arguments != null) {
			goodsNumber = arguments.getString("goodsNumber");
			userid = arguments.getString("userid");
		}
		// initView must come first: the response callback writes into the views it looks up, and
		// the request is started right after.
		initView();
		getInitUrl();
		return rootView;
	}

	// 初始化控件
	private void initView() {

		// 展示商品图片
		commodityd_details_picture = (ProductDetGallery) rootView
				.findViewById(R.id.commodityd_details_picture);

		commodityd_details_zhishiqi = (LinearLayout) rootView
				.findViewById(R.id.commodityd_details_zhishiqi);

		// 国旗
		commodityd_details_flag = (ImageView) rootView
				.findViewById(R.id.commodityd_details_flag);

		commodityd_details_originName = (TextView) rootView
				.findViewById(R.id.commodityd_details_originName);
		// 商品名字
		commodityd_details_name_text = (TextView) rootView
				.findViewById(R.id.commodityd_details_name_text);

		// 分享按钮
		commodityd_details_share = (TextView) rootView
				.findViewById(R.id.commodityd_details_share);

		// 展示实际价格
		commodityd_details_actual_price = (TextView) rootView
				.findViewById(R.id.commodityd_details_actual_price);
		// 展示市场价格
		commodityd_details_market_price = (TextView) rootView
				.findViewById(R.id.commodityd_details_market_price);
		// 展示市场折扣
		commodityd_details_discount = (TextView) rootView
				.findViewById(R.id.commodityd_details_discount);

		// 展示商品辅税和关税
		tv_tax_fee = (TextView) rootView.findViewById(R.id.tv_tax_fee);
		// 活动剩余时间
		commodityd_details_end_distance = (TextView) rootView
				.findViewById(R.id.commodityd_details_end_distance);
		// 开售或者结束的时间
		distance_sales_end_time_tv = (TextView) rootView
				.findViewById(R.id.distance_sales_end_time_tv);
		// 结束的文字
		the_event_is_over_and_has_been_robbed = (TextView) rootView
				.findViewById(R.id.the_event_is_over_and_has_been_robbed);
		// 关联剩余时间的头
		rltime = (RelativeLayout) rootView.findViewById(R.id.rltime);
		// 标签
		view_wordwrap = (WordWrapView) rootView.findViewById(R.id.view_wordwrap);

		// Adds a strike-through so the market price reads as the crossed-out original price.
		commodityd_details_market_price.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		// 自定义分享要拿到相应的商品的信息
		commodityd_details_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing does nothing until the detail reply has been stored in `data`.
				if (data != null && data.size() > 0) {
					// 拿到商品的名字
					String GoodsName = data.getStringNoNull("GoodsName", "");

					// 拿到商品广告语

					String Slogan = data.getStringNoNull("Slogan", "");
					// 当广告语为空的时候处理
					if (Slogan.equals("")) {
						Slogan = getString(R.string.share_default_text);
					}
					String url2 = data.getStringNoNull("DetailUrl", "");
					List<JsonMap<String, Object>> data_img = data
							.getList_JsonMap("GoodsImageList");
					// A share is sent only when at least one image exists; the first image is used
					// as the share picture.
					if (data_img != null && data_img.size() > 0) {
						String img_url = data_img.get(0).getStringNoNull(
								"ImagePath");
						// A path with no "http" anywhere in it is treated as relative and prefixed
						// with the image host.
						if (img_url.indexOf("http") < 0) {
							img_url = "http://images.store.example/"
									+ img_url;
						}
						MyApplication.getmApplication().addShare(act,
								GoodsName, Slogan, url2, img_url);
					}

				}
			}
		});

	}

	// 获取服务器给的数据
	public void getInitUrl() {
		// The request runs on a pool thread; its result comes back through `callback`.
		ThreadPoolManager.getInstance().execute(runnablecommoditydDetails);
	}

	/** 商品详情的 **/
	private Runnable runnablecommoditydDetails = new Runnable() {
		@Override
		public void run() {
			try {
				// 调用这个方法保证GetDate()不为空
				isGetdataNull();
				// 商品详情参数
				JsonMap<String, Object> parameter = new JsonMap<String, Object>();
				parameter.put("GoodsNumber", goodsNumber);
				// A null userid passes this check and Integer.parseInt then throws, as does any
				// non-numeric id; the catch below prints it and no request is made.
				if (!"".equals(userid)) {
					parameter.put("CustomerId", Integer.parseInt(userid));
				}
				// Request code 108 comes back as `what` in the callback, which only handles that
				// code.
				getdata.doPost(callback,
						"http://api.store.example/Goods/GetByGoodsNumber/",
						parameter, 108);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

		@Override
		public void response(JsonMap<String, Object> dataMap, int what,
				int index) {
			System.out.println(dataMap);
			// Any non-success status or null map counts as failure; the server's error_msg is
			// shown only when a map came back.
			if (index != GetData.HTTP_RESULT_STATUES_SUCCESS || dataMap == null) {
				if (dataMap != null) {
					toast.showToast(dataMap.getString("error_msg"));
				}

			} else if (what == 108) {

				// 保存数据
				data = dataMap;

				handler.sendEmptyMessage(0);

				// An empty reply leaves the views untouched.
				if (dataMap.size() > 0) {
					// 拿到商品图片列表
					List<JsonMap<String, Object>> dataList = dataMap
							.getList_JsonMap("GoodsImageList");
					// Every image path gets the image host prefixed here, so later readers of
					// ImagePath see full URLs.
					for (JsonMap<String, Object> jsonMap : dataList) {
						jsonMap.put("ImagePath", "http://images.store.example/" + jsonMap.getStringNoNull("ImagePath"));
					}
					// assignmentText must run first: it computes `state`, which flushCommodityd
					// hands to the adapter and the host.
					assignmentText(dataMap);

					flushCommodityd(dataList, commodityd_details_zhishiqi,
							commodityd_details_picture);
				}

			}

		}

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what,
				int index) {
		}
	};

	// 商品名字
	private TextView commodityd_details_name_text;

	// 赋值
	protected void assignmentText(JsonMap<String, Object> data) {
		// 拿到国旗的url
		String flagPath = data.getStringNoNull("FlagPath");
		ImageLoader.getInstance().displayImage(flagPath,
				commodityd_details_flag);
		// 来源
		String brandName = data.getStringNoNull("BrandName", "");
		String originName = data.getStringNoNull("OriginName", "");
		// For OriginName "A" and BrandName "B" the label reads "A【B】".
		commodityd_details_originName.setText(originName + "【" + brandName
				+ "】");
		// 拿到商品名字
		String GoodsName = data.getString("GoodsName");
		commodityd_details_name_text.setText(GoodsName);
		// 拿到关税
		// 添加一个判断,防止解析出错
		double TaxFee = 0;
		// A malformed TaxFee leaves the value at 0, which displays "￥0.00".
		try {
			TaxFee = data.getDouble("TaxFee", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TaxFee != 0) {
			tv_tax_fee.setText("￥" + StringUtil.getFormatMoney(TaxFee));
		} else {
			tv_tax_fee.setText("￥0.00");
		}

		// 拿到价格信息
		JsonMap<String, Object> GoodsPrice = data.getJsonMap("GoodsPrice");
		// 拿到市场价格
		marketPrice = Double.parseDouble(data.getString("MarketPrice"));
		// 拿到实际价格
		if (!"null".equals(GoodsPrice.getString("Price"))
				&& !"".equals(GoodsPrice.getString("Price"))) {
			price = Double.parseDouble(GoodsPrice.getString("Price").trim());
		} else {
			price = 0;
		}

		// Start and end times each combine the product-level value with the one under GoodsPrice
		// through StringUtil.getComparisonOfTime.
		startTime = StringUtil.getComparisonOfTime(
				data.getStringNoNull("StartTime", ""), data.getJsonMap(
						"GoodsPrice").getStringNoNull("StartTime", ""));
		endTime = StringUtil.getComparisonOfTime(
				data.getStringNoNull("EndTime", ""), data
						.getJsonMap("GoodsPrice")
						.getStringNoNull("EndTime", ""));
		// 判断商品处于哪个状态
		state = StringUtil.dependingOnTheTimeToDetermineTheState(startTime,
				endTime);
		// 获取库存
		int StockQty = data.getInt("StockQty", 2);
		// 判断库存，为0，售罄
		if (StockQty <= 0) {
			state = 2;
		}
		switch (state) {
		case 0:
			// 原价：
			commodityd_details_market_price.setVisibility(View.GONE);
			commodityd_details_discount.setVisibility(View.GONE);
			// 距离销售结束时间
			commodityd_details_end_distance.setVisibility(View.GONE);
			distance_sales_end_time_tv.setVisibility(View.GONE);
			// 活动已结束
			the_event_is_over_and_has_been_robbed.setVisibility(View.GONE);
			String format2 = "";
			// Case 0 puts the bare discount number into the actual-price view, e.g. price 59 and
			// market 100 give "5.9"; it stays empty when market price is 0, equals price, or price
			// is 0.
			if (marketPrice != 0 && marketPrice != price) {
				// 价格不为0 并且市场折扣也不为0
				if (price != 0) {
					format2 = discount.format(price / marketPrice * 10);
				}
			}
			// 实际价格
			commodityd_details_actual_price.setText(format2);
			break;
		case 1:
			// 现价:￥

			// 距离销售结束时间
			commodityd_details_end_distance.setVisibility(View.VISIBLE);

			// 活动已结束
			the_event_is_over_and_has_been_robbed.setVisibility(View.GONE);

			// 原价
			if (marketPrice != 0 && marketPrice != price) {
				// 展示市场价格
				commodityd_details_market_price.setText("￥"
						+ StringUtil.getFormatMoney(marketPrice));

				// 判断折扣要不要展示
				if (price == 0) {
					// INVISIBLE rather than GONE keeps the discount's space so the row layout does
					// not shift.
					commodityd_details_discount.setVisibility(View.INVISIBLE);
				} else {
					commodityd_details_discount.setText(discount
							.format(price / marketPrice * 10) + "折");
				}
			} else {
				// 不展示原价
				commodityd_details_market_price.setVisibility(View.INVISIBLE);

				// 不展示折扣
				commodityd_details_discount.setVisibility(View.INVISIBLE);
			}

			// 实际价格
			commodityd_details_actual_price.setText("￥"
					+ StringUtil.getFormatMoney(price));
			// Shows the first countdown text immediately and sets isNeedCountDown, which handler
			// message 3 checks on each tick.
			setCountDownText();

			break;
		case 2:
			// 商品实际价格(活动已结束)
			commodityd_details_actual_price.setVisibility(View.VISIBLE);
			// 距离销售结束时间
			commodityd_details_end_distance.setVisibility(View.VISIBLE);
			// The later GONE on the end-distance view overrides the VISIBLE above, so in this
			// state only prices remain in the time row.
			distance_sales_end_time_tv.setVisibility(View.GONE);
			// 市场值是0不展示了,或者市场值等于实际值也不展示
			if (marketPrice != 0 && marketPrice != price) {
				// 展示市场价格
				commodityd_details_market_price.setText("￥"
						+ StringUtil.getFormatMoney(marketPrice));

				// 判断折扣要不要展示
				if (price == 0) {
					commodityd_details_discount.setVisibility(View.INVISIBLE);
				} else {
					commodityd_details_discount.setText(discount
							.format(price / marketPrice * 10) + "折");
				}
			} else {
				// 不展示原价
				commodityd_details_market_price.setVisibility(View.INVISIBLE);

				// 不展示折扣
				commodityd_details_discount.setVisibility(View.INVISIBLE);
			}

			// 实际价格
			commodityd_details_actual_price.setText("￥"
					+ StringUtil.getFormatMoney(price));
			// 距离销售结束时间
			commodityd_details_end_distance.setVisibility(View.GONE);
			// 活动已结束
			the_event_is_over_and_has_been_robbed
					.setText(R.string.the_event_is_over_and_has_been_robbed);
			break;

		}
		// 添加标签功能
		initTag(data);
	}

	// 刷新商品详情展示
	public void flushCommodityd(List<JsonMap<String, Object>> data,
			LinearLayout ll, ProductDetGallery gallery) {

		Log.i("My", "刷新展示商品详情的的信息" + data.toString());
		data_picture = data;
		ll_commodityd_details = ll;
		g_commodityd_details = gallery;

		// 添加触摸监听事件,手指按下时不自动轮播，抬起后恢复
		commodityd_details_picture.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isDown = false;
				}
				return false;
			}
		});

		// `flag` is passed to the adapter: 1 for a single picture, -1 when several pictures loop.
		int flag = 1;
		if (data.size() != 0) {

			int position = 0;
			// 多于一张图片时循环展示,从中间位置开始
			if (1 < data_picture.size()) {
				flag = -1;
				// Starting mid-range lets the gallery scroll far both ways; rounding down to a
				// multiple of the size makes the first picture show first, e.g. 4 pictures:
				// 1073741823 % 4 = 3, so the start is 1073741820.
				position = Integer.MAX_VALUE / 2;
				if (position % data.size() != 0) {
					// 余数等于0表名整除了,能够把对应的数据展示在屏幕上,要是不整除的话
					position = position - (position % data.size());
				}
			}
			// 初始化适配器
			adapter = new ProductDetailAdapter(act, data_picture,
					R.layout.item_productdetail, new String[] { "ImagePath" },
					new int[] { R.id.pro_detail_img }, 0, bitmapUtils_commodityd,
					flag, 0);
			commodityd_details_picture.setAdapter(adapter);

			// Both receive the state computed in assignmentText, including the forced 2 for zero
			// stock.
			adapter.setStockQtyState(state);
			mPutshopcartcallback.goodsStockQtyState(state);
			// 定位
			commodityd_details_picture.setSelection(position);
			fulshGuangGaoZhiShiQi(position);
			commodityd_details_picture
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// position显示图片的位置
							fulshGuangGaoZhiShiQi(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							// With nothing selected the indicator falls back to index 0.
							fulshGuangGaoZhiShiQi(0);
						}
					});

			commodityd_details_picture
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// The URL list lives in the listener, is rebuilt on every click and
						// cleared afterwards; the intent gets its own copy so clearing does not
						// empty it.
						ArrayList<CharSequence> list = new ArrayList<CharSequence>();

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The looped gallery position is reduced to a real picture index, e.g.
							// position 1073741822 with 4 pictures gives index 2.
							int currentItem = position % data_picture.size();
							for (int i = 0; i < data_picture.size(); i++) {
								String string = data_picture.get(i)
										.getStringNoNull("ImagePath");
								list.add(string);
							}

							Intent intent = new Intent(act,
									ImagePagerActivity.class);
							intent.putExtra("image_index", currentItem);
							intent.putCharSequenceArrayListExtra("image_urls",
									new ArrayList<CharSequence>(list));

							startActivityForResult(intent, 1);
							list.clear();
						}
					});

		}

	}

	// 根据页面展示更新下面指示器
	private void fulshGuangGaoZhiShiQi(int selectPposition) {
		// All dots are rebuilt on every call; a single picture leaves no dots and no putShopCart
		// call.
		commodityd_details_zhishiqi.removeAllViews();
		if (data_picture != null && data_picture.size() > 1) {

			// 当前选中图片在列表中的下标
			int toucnIndex = selectPposition % data_picture.size();
			mPutshopcartcallback.putShopCart(data_picture.get(toucnIndex)
					.getStringNoNull("ImagePath"));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels; weight 1 gives every dot an equal share of the row width.
			layoutParams.setMargins(4, 0, 4, 0);
			layoutParams.weight = 1.0f;
			for (int i = 0; i < data_picture.size(); i++) {
				ImageView iv = new ImageView(act, null,
						R.style.defaultImgBG);
				if (i == toucnIndex) {
					iv.setImageResource(R.drawable.red_dot);
				} else {
					iv.setImageResource(R.drawable.grey_dot);
				}
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				commodityd_details_zhishiqi.addView(iv, layoutParams);
			}
		}
	}

	private boolean isDown = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 only prints the name, 1 advances the gallery, 3 ticks the countdown.
			switch (msg.what) {
			case 0:
				System.out.println(data.getString("GoodsName"));
				break;

			case 1:
				// The flag flips on every message, so only every second tick advances; with the 2
				// s timer that is one step each 4 s.
				isFulshGuangGao = !isFulshGuangGao;

				if (isFulshGuangGao && !isDown
						&& System.currentTimeMillis() - time > 1000
						&& data_picture != null && data_picture.size() > 1) {
					int selection = commodityd_details_picture
							.getSelectedItemPosition();
					// At the top of the index range the selection is reset to the same mid-range
					// multiple used at setup before stepping to the next picture.
					if (selection == Integer.MAX_VALUE) {
						selection = Integer.MAX_VALUE / 2;
						if (selection % data_picture.size() != 0) {
							// 余数等于0表名整除了,能够把对应的数据展示在屏幕上,要是不整除的话
							selection = selection
									- (selection % data_picture.size());
						}
					}
					commodityd_details_picture.setSelection(++selection);
				}
				break;
			case 3:
				// 商品结束时间开始计时
				if (isNeedCountDown) {
					setCountDownText();
				} else {
					stopTimeDown();
				}
				break;

			}
		}
	};
	private boolean isFulshGuangGao = true;

	private void initTag(JsonMap<String, Object> data2) {

		String keywords = data2.getString("Keywords", "");

		// Keywords are split on a literal "|" (escaped because split takes a regex), so "a|b"
		// becomes two clickable tags; an empty string hides the tag area.
		String[] split = keywords.split("\\|");
		if (!keywords.equals("")) {
			for (int i = 0; i < split.length; i++) {
				TextView textview = new TextView(act);
				textview.setTextColor(getResources().getColor(R.color.ggg));
				final String key = split[i];
				textview.setText(key);

				textview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						searchKey(key);
					}
				});
				view_wordwrap.addView(textview);
			}
		} else {
			view_wordwrap.setVisibility(View.GONE);
		}
	}

	// 根据Key跳转到商品列表
	private void searchKey(String key) {
		Intent intent = new Intent(act, ClassProductListActivity.class);
		// msg1 = 3 with the tag text in msg2 is what this screen sends to the product list screen.
		intent.putExtra("msg1", 3);
		intent.putExtra("msg2", key);
		startActivity(intent);
	}

	/**
	 * The pattern drops the integer part when it is 0 and omits a zero fraction, e.g. 0.5 formats
	 * as ".5" and 7.0 as "7".
	 */
	private DecimalFormat discount = new DecimalFormat(".#");

	// 这个方法唯一就是保证getdata不为空
	private void isGetdataNull() {
		// Instances created through the empty constructor reach the request with `getdata` null;
		// it is built here from the host activity.
		if (getdata == null) {
			getdata = new GetData(act);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// 停止轮播
	private void stopCountDown() {
		// Task and timer are cancelled and nulled together so a later start builds fresh ones; a
		// cancelled Timer cannot be scheduled again.
		if (timer != null) {
			timerTask.cancel();
			timer.cancel();
			timerTask = null;
			timer = null;

		}
	}

	// 启动轮播
	private void startCountDown() {
		try {
			// TimerTask runs on the timer's thread, so it only posts message 1 and leaves view
			// changes to the handler.
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message obtain = Message.obtain();
					obtain.what = 1;
					handler.sendMessage(obtain);
				}
			};
			timer = new Timer();
			timer.schedule(timerTask, 2000, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 启动倒计时
	private void startTimeDown() {
		try {
			timerTimeTask = new TimerTask() {
				@Override
				public void run() {
					Message obtain = Message.obtain();
					obtain.what = 3;
					handler.sendMessage(obtain);
				}
			};
			timerTime = new Timer();
			// First tick after 1 s, then every second, each posting message 3.
			timerTime.schedule(timerTimeTask, 1000, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 停止倒计时
	private void stopTimeDown() {
		// Same null-guarded cancel-and-clear pattern as stopCountDown, for the countdown timer.
		if (timerTime != null) {
			timerTimeTask.cancel();
			timerTime.cancel();
			timerTimeTask = null;
			timerTime = null;

		}
	}

	private void setCountDownText() {
		String time_str = StringUtil.getCountDownTimeFromServer(startTime,
				endTime);
		// A non-empty text containing neither the event-ended text nor 开售 counts as a running
		// countdown and keeps the ticks going.
		if (!TextUtils.isEmpty(time_str)
				&& !time_str.contains("活动结束，已抢完！")
				&& !time_str.contains("开售")) {
			isNeedCountDown = true;
			commodityd_details_end_distance.setText(time_str);
			distance_sales_end_time_tv.setVisibility(View.VISIBLE);
		} else {
			distance_sales_end_time_tv.setVisibility(View.GONE);
			// Non-empty final text shows the separator string; empty text hides the whole time row
			// only when both its labels are already gone.
			if (!TextUtils.isEmpty(time_str)) {
				distance_sales_end_time_tv
						.setText(R.string.line_sperate);
				distance_sales_end_time_tv.setVisibility(View.VISIBLE);
			} else {
				if (the_event_is_over_and_has_been_robbed.getVisibility() == View.GONE
						&& distance_sales_end_time_tv.getVisibility() == View.GONE) {
					rltime.setVisibility(View.GONE);
				}
			}
			commodityd_details_end_distance.setText(time_str);
			// Clearing this makes the next message 3 stop the countdown timer.
			isNeedCountDown = false;
		}
	}

}

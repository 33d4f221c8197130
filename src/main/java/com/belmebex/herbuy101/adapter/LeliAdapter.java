/*
 * Adapter for a list of flash-sale goods, where each row is a JsonMap holding name, brand, origin,
 * prices, stock and start and end times. getView works out a sale state for the row from the
 * item's times and those of its nested GoodsPrice map. bindData then fills the row, styles the
 * buttons, sets the countdown and shows either the prices or a discount label. The holder map ties
 * each shown position to its row views, so setCountDownText and updateTime can refresh a countdown
 * without rebinding. The buy button opens a quantity popup, and the cart button hands a copy of
 * the item to the CartCallBack.
 */
package com.belmebex.herbuy101.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.SelectPicPopupWindow;
import com.belmebex.herbuy101.activity.LogInActivity;
import com.belmebex.herbuy101.util.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import telromex.util.used.json.JsonMap;
import telromex.util.used.toast.ToastUtil;

public class LeliAdapter extends SimpleTelromexImgAdapter {
	private Context context;
	private List<JsonMap<String, Object>> data;
	private String ImagePath;
	private boolean is_page;
	private ToastUtil toast;
	/**
	 * Maps a list position to the view holder last bound for it; setCountDownText only touches
	 * positions found here.
	 */
	private HashMap<Integer, LeliAdapterHolder> holder;
	/**
	 * Pattern ".#" keeps at most one decimal and no forced integer digit, so 0.68 × 10 prints
	 * "6.8" and 0.8 × 10 prints "8".
	 */
	private DecimalFormat discount;
	DisplayImageOptions options;
	private FlashSaleAdapter.CartCallBack callBack;
	public LeliAdapter(Context context, List<JsonMap<String, Object>> data, int resource,
			String[] from, int[] to, int defaultImgResource, BitmapUtils bitmapUtils, FlashSaleAdapter.CartCallBack callBack,
			boolean is_page) {
		super(context, data, resource, from, to, defaultImgResource, bitmapUtils);
		 this.context = context;
		this.data = data;
		this.callBack = callBack;
		this.is_page = is_page;
		// The shared toast comes from KurarayFragment and must exist before any click handler
		// runs.
		this.toast = KurarayFragment.TOAST;
		holder = new HashMap<Integer, LeliAdapterHolder>();
		discount = new DecimalFormat(".#");

		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showStubImage(R.drawable.default_image_298)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_image_298)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.default_image_298)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();// 构建完成
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int arg = position;
		final LeliAdapterHolder leliAdapterHolder;
		if (convertView == null) {
			leliAdapterHolder = new LeliAdapterHolder();
			convertView = mInflater.inflate(R.layout.speed_dial_vertical, null);
			ViewUtils.inject(leliAdapterHolder, convertView);
			// Sets a strike-through on the market price of a newly inflated row.
			leliAdapterHolder.speed_dial_text_market_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中划线并加清晰
			convertView.setTag(leliAdapterHolder);
		} else {
			leliAdapterHolder = (LeliAdapterHolder) convertView.getTag();
		}
		// The strike-through is set again on every bind, so a recycled row always shows it.
		leliAdapterHolder.speed_dial_text_market_price.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中划线并加清晰
		// Drops this holder from the map before storing it under its new position, because a
		// recycled view moves to another row.
		holder.values().remove(leliAdapterHolder);
		holder.put(position, leliAdapterHolder);
		JsonMap<String, Object> jsonmap = data.get(arg);
		final int stockQty = data.get(arg).getInt("StockQty", 0);
		JsonMap<String, Object> goodsPrice = jsonmap.getJsonMap("GoodsPrice");
		// Start and end times come from both the item and its GoodsPrice map, with an empty string
		// when GoodsPrice is absent. StringUtil decides which time to use.
		final String startTime = StringUtil.getComparisonOfTime(
				jsonmap.getStringNoNull("StartTime", ""),
				goodsPrice != null ? goodsPrice.getStringNoNull("StartTime", "") : "");
		final String endTime = StringUtil.getComparisonOfTime(
				jsonmap.getStringNoNull("EndTime", ""),
				goodsPrice != null ? goodsPrice.getStringNoNull("EndTime", "") : "");
		// The click handlers below treat the state as 0 for not started, 1 for selling and 2 for
		// ended. Other values do nothing on click.
		final int state = StringUtil.dependingOnTheTimeToDetermineTheState(startTime, endTime);
		bindData(leliAdapterHolder, position, context, state);
		
		// New listeners are built on each bind and capture this row's state, stock and position,
		// so a recycled view never acts for the row it showed before.
		leliAdapterHolder.buy_now_buttons.setOnClickListener(new View.OnClickListener() {// 立即购买
						@Override
						public void onClick(View v) {
							// isLogin opens the login screen when no user id is set, so a tap made
							// while logged out only opens that screen.
							if (isLogin()) {// 只有未登录的情况，才需要弹窗登陆
								switch (state) {
								case 0:
									// 未开抢
									toast.showToast(R.string.goods_do_not_buy);
									break;
								case 1:
									// 抢拍中
									if (stockQty <= 0) {
										// 抢完了
										toast.showToast(R.string.goods_have_been_sold_out);
									} else {
										// 选择数量，并且跳转到购物车
										popUpOptionToBuyTheNumberOfBoxes(true, arg);
									}
									break;
								case 2:
									// 结束抢拍
									toast.showToast(R.string.goods_have_been_sold_out);
									break;
								default:
									break;
								}
							}
						}
					});
		
		
		leliAdapterHolder.add_to_shopping_cart
				.setOnClickListener(new View.OnClickListener() {// 加入购物车
							@Override
							public void onClick(View v) {
								// Adding to the cart is refused when stock is zero or below or
								// when the sale has ended. It is allowed before the sale starts.
								if (stockQty <= 0 || state == 2) {
									// 抢完了
									toast.showToast(R.string.goods_have_been_sold_out);
								} else {
									addToShpoppingCart(arg);
								}
							}
						});
		return convertView;
	}
	
	/*
	 * 控件绑定数据
	 */
	private void bindData(LeliAdapterHolder leliAdapterHolder, int position, Context context, int state) {
		@SuppressWarnings("unchecked")
		JsonMap<String, Object> stringMap= mData.get(position);
		String imagPathUrl = stringMap.getStringNoNull("ImagePath");
		String goodsName = stringMap.getStringNoNull("GoodsName");
		String BrandName = stringMap.getStringNoNull("BrandName", "");
		String OriginName = stringMap.getStringNoNull("OriginName", "");
		String goodsPrice = StringUtil.getFormatMoney(stringMap.getStringNoNull("Price"));
		String goodsMarketPrice = stringMap.getStringNoNull("MarketPrice");
		stringMap.getStringNoNull("SoldCount");
		leliAdapterHolder.goods_originname.setText(OriginName + "【" + BrandName+ "】");
		leliAdapterHolder.speed_dial_text_vertical.setText(goodsName);
		leliAdapterHolder.speed_dial_text_jiaqian.setText(goodsPrice);
		leliAdapterHolder.speed_dial_text_market_price.setText(goodsMarketPrice);
		int stockQty = 0;
		stockQty = stringMap.getInt("StockQty", 0);
		// Button backgrounds follow the click rules: both disabled when sold out or ended, only
		// buy disabled before the start, and both enabled while selling.
		if (stockQty <= 0 || state == 2) {//state == 2表示以结束显示已抢完
			// 已抢完
			leliAdapterHolder.add_to_shopping_cart.setBackgroundResource(R.drawable.quick_buy_disable);
			leliAdapterHolder.buy_now_buttons.setBackgroundResource(R.drawable.add_to_cart_disable);
		} else if (state == 0) {//未开始抢
			leliAdapterHolder.add_to_shopping_cart.setBackgroundResource(R.drawable.add_to_cart);
			leliAdapterHolder.buy_now_buttons.setBackgroundResource(R.drawable.add_to_cart_disable);
		}
		else {
			leliAdapterHolder.add_to_shopping_cart.setBackgroundResource(R.drawable.add_to_cart);
			leliAdapterHolder.buy_now_buttons.setBackgroundResource(R.drawable.buy_express);
		}
		// Runs after getView has stored this position's holder in the map, which setCountDownText
		// needs.
		setCountDownText(position);
		// Missing prices default to 0, and isGone then leaves the discount label empty.
		isGone(leliAdapterHolder, state, stringMap.getDouble("Price", 0), stringMap.getDouble("MarketPrice", 0));
		ImageLoader.getInstance().displayImage(imagPathUrl, leliAdapterHolder.flashsale_item_iv_picture, options);
	}
	//添加 显示活动时间
	private void setCountDownText(int position) {
		// Positions not in the holder map are skipped, so a call for a row that is off screen does
		// nothing.
		if (holder.containsKey(position)) {
			try {
				JsonMap<String, ?> map=mData.get(position);
				
				int stockQty = map.getInt("StockQty", 0);
				JsonMap<String, Object> goods_jsonmap = map.getJsonMap("GoodsPrice");
				
				// Builds the countdown text from the item's and GoodsPrice's start and end times
				// plus the stock count. Any exception raised here is caught below and printed, and
				// the countdown view is left as it was.
				String timer_str = StringUtil.getCountDownTimeFromServer(context,map.getStringNoNull("StartTime"), map.getStringNoNull("EndTime"), goods_jsonmap
										.getStringNoNull("StartTime"), goods_jsonmap
										.getStringNoNull("EndTime"), stockQty);
				// An empty countdown string hides the label. Otherwise the label is shown with the
				// text.
				if (!TextUtils.isEmpty(timer_str)) {
					if (!timer_str.contains("活动结束，已抢完！") && !timer_str.contains("开售") && timer_str.contains(context.getString(R.string.goods_has_been_sold_out))) {
						
					}
					holder.get(position).countDown_tv.setVisibility(View.VISIBLE);
					holder.get(position).countDown_tv.setText(timer_str);
				} else {
					holder.get(position).countDown_tv.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 加入购物车，传入商品数据的副本
	private void addToShpoppingCart(int arg) {
		// The item map is cloned so the callback gets a copy of the row's data. The fixed value 1
		// is passed along with the position.
		JsonMap<String, Object> jsonQuantity = (JsonMap<String, Object>) mData.get(arg)
				.clone();
		callBack.Cart(jsonQuantity, arg, 1);
	}

	// 选择购买数量的弹窗
	private SelectPicPopupWindow menuWindow;

	/**
	 * Returns false when the application's user id is an empty string, and in that case starts
	 * LogInActivity as a side effect. Callers only go on when it returns true.
	 */
	public boolean isLogin() {
		boolean isLogin = true;
		if ("".equals(MyApplication.getmApplication().getUserId_2())) {
			isLogin = false;
			Intent intent = new Intent(context, LogInActivity.class);
			context.startActivity(intent);
		} else {
			isLogin = true;
		}
		return isLogin;
	}

	/**
	 * Passed to every popup. Its callback ignores the result.
	 */
	SelectPicPopupWindow.UpdateCart updatecart = new SelectPicPopupWindow.UpdateCart() {
		public void updateCartNumber(boolean IsSuccess, String ErrorMessage,
				int islogin) {
		}
	};

	/**
	 * Requires the adapter's context to be an Activity, since it is cast for the popup and for
	 * finding the anchor view. The popup gets a clone of the item, and true in its last argument
	 * when isBuy is set, or null otherwise.
	 */
	public void popUpOptionToBuyTheNumberOfBoxes(boolean isBuy, int arg) {// true为需要跳转到购物车

		JsonMap<String, Object> jsonQuantity = (JsonMap<String, Object>) mData.get(arg)
				.clone();
		if (isBuy) {
			SelectPicPopupWindow.setisUpperBound();

			menuWindow = new SelectPicPopupWindow((Activity) context,
					updatecart, jsonQuantity, true);// 带true后面参数表示立即购买
		} else {
			menuWindow = new SelectPicPopupWindow((Activity) context,
					updatecart, jsonQuantity, null);
		}
		// is_page chooses the anchor: speed_dial_scrol when true, speed_dial_vertical_linear when
		// false. The popup sits at the bottom of that view.
		menuWindow.showAtLocation(is_page ? (View)((Activity) context)
				.findViewById(R.id.speed_dial_scrol) : ((Activity) context)
				.findViewById(R.id.speed_dial_vertical_linear),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Before the sale starts, the price and market-price views are hidden and only a discount
	 * label shows. In any other state the label is removed and the price views come back.
	 */
	public void isGone(LeliAdapterHolder leliAdapterHolder, int state,
			Double price, Double marketPrice) {
		if (state==0) {
			// 未开始显示
			leliAdapterHolder.speed_dial_text_qian.setVisibility(View.INVISIBLE);
			leliAdapterHolder.speed_dial_text_market
					.setVisibility(View.INVISIBLE);
			leliAdapterHolder.speed_dial_text_market_price
					.setVisibility(View.INVISIBLE);
			leliAdapterHolder.speed_dial_text_shan.setVisibility(View.INVISIBLE);
			leliAdapterHolder.speed_dial_text_jiaqian
					.setVisibility(View.INVISIBLE);
			leliAdapterHolder.speed_dial_text_fold.setVisibility(View.VISIBLE);
			// The label is left empty when the prices are equal or either is 0, which also avoids
			// dividing by a zero market price.
			if (price == marketPrice || price.doubleValue() == marketPrice.doubleValue() || marketPrice == 0 || price == 0) {
				leliAdapterHolder.speed_dial_text_fold.setText("");
			} else {
				// Price over market price times ten. For example, 68 against 100 gives 6.8, shown
				// as "6.8" plus the txt_fold string.
				leliAdapterHolder.speed_dial_text_fold.setText(
						discount.format((price / marketPrice) * 10)
								+ context.getString(R.string.txt_fold)); // 折扣
			}
		} else {
			leliAdapterHolder.speed_dial_text_fold.setVisibility(View.GONE);
			leliAdapterHolder.speed_dial_text_shan.setVisibility(View.VISIBLE);
			leliAdapterHolder.speed_dial_text_qian.setVisibility(View.VISIBLE);
			leliAdapterHolder.speed_dial_text_jiaqian.setVisibility(View.VISIBLE);
			leliAdapterHolder.speed_dial_text_market.setVisibility(View.VISIBLE);
			leliAdapterHolder.speed_dial_text_market_price.setVisibility(View.VISIBLE);
			leliAdapterHolder.speed_dial_text_shan.setText(context.getString(R.string.splash_price)); 
		}
	}
	public void updateTime(LeliAdapterHolder leliAdapterHolder,int i){
		if (mData != null && mData.size() > i + 1) {
		}
	}
	/**
	 * Refreshes only the countdown text of position i, and only when the list has more than i + 1
	 * items.
	 */
	public void updateTime(int i){
		if (mData != null && mData.size() > i + 1) {
			setCountDownText(i);
		}
	}
	
	/**
	 * Views of one row, filled from the row layout by ViewUtils.inject through the ViewInject ids.
	 */
	public class LeliAdapterHolder{
		@ViewInject(R.id.text_sales_volume_number)
		public TextView text_sales_volume_number;
		@ViewInject(R.id.flashsale_item_iv_picture)
		public ImageView flashsale_item_iv_picture;
		@ViewInject(R.id.speed_dial_text_jiaqian)
		public TextView speed_dial_text_jiaqian;
		@ViewInject(R.id.speed_dial_text_vertical)
		public TextView speed_dial_text_vertical;
		@ViewInject(R.id.speed_dial_text_market)
		public TextView speed_dial_text_market;
		@ViewInject(R.id.speed_dial_text_market_price)
		public TextView speed_dial_text_market_price;
		@ViewInject(R.id.add_to_shopping_cart)
		public Button add_to_shopping_cart;
		@ViewInject(R.id.buy_now_buttons)
		public Button buy_now_buttons;
		@ViewInject(R.id.speed_dial_text_qian)
		public TextView speed_dial_text_qian;
		@ViewInject(R.id.speed_dial_text_shan)
		public TextView speed_dial_text_shan;
		@ViewInject(R.id.speed_dial_text_fold)
		public TextView speed_dial_text_fold;
		@ViewInject(R.id.countDown_tv)
		public TextView countDown_tv;
		@ViewInject(R.id.goods_originname)
		public TextView goods_originname;
		}
}

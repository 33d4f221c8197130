/*
 * Shows a quantity picker for one product, built from a JsonMap whose GoodsPrice entry supplies
 * the price id and purchase limit and whose GoodsImageList supplies the image. One constructor
 * adds the chosen count to the cart. A guest's count goes to the local cart in MyApplication,
 * while a signed-in user's count goes to ShoppingCartProcess, whose answer comes back through
 * shoppingCalBack and is passed on as Handler messages and an UpdateCart call. The other
 * constructor hands the count to NowBuyProcess for an immediate purchase. Both share arg as the
 * current count, upperBound as the limit and the static IsUpperBound flag for the image URL.
 */
package com.belmebex.herbuy101;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmebex.herbuy101.bean.CartItemBean;
import com.belmebex.herbuy101.util.CustomBitmapLoadCallBack;
import com.belmebex.herbuy101.util.NowBuyProcess;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import java.util.List;

import telromex.util.used.json.JsonMap;

public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView popadd, popminus, popshou;
	private Button queren;
	private JsonMap<String, Object> data;
	/**
	 * Read from GoodsPrice.GoodsPriceId, 0 when absent; only the signed-in add path sends it to
	 * the server.
	 */
	private int goodsPriceId;
	private List<JsonMap<String, Object>> goodsImageList;
	private ShoppingCartProcess scp;
	private UpdateCart updatecart;
	private String upperBound; // 限购数
	private TextView text_xiangou; // 是否显示限购数
	private String imgurl; // 商品图片url
	private ImageView pop_img; // 弹出框 图片
	private Handler mHandler;
	private BitmapUtils bitmapUtils;
	/**
	 * Quantity the user has picked; starts at 1, the click handlers keep it at least 1 and, when
	 * upperBound is not "0", at most upperBound.
	 */
	private int arg = 1;

	private boolean isbuy = false; // true-表示 立即购买 false-表示加入购物车
	private NowBuyProcess nbp;

	public SelectPicPopupWindow(Activity context, UpdateCart updatecart, JsonMap<String, Object> data,
			Handler handler) {
		// Add-to-cart variant: the handler receives what=1 with arg1 = count for a guest add,
		// what=3 with the server quantity for a signed-in success, and an empty what=2 on failure.
		super(context);
		scp = new ShoppingCartProcess(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		newBitmap(context);
		this.mHandler = handler;
		popadd = (TextView) mMenuView.findViewById(R.id.popadd);
		popminus = (TextView) mMenuView.findViewById(R.id.popminus);
		queren = (Button) mMenuView.findViewById(R.id.queren);
		popshou = (TextView) mMenuView.findViewById(R.id.popshou);
		popshou.setText(arg + "");
		pop_img = (ImageView) mMenuView.findViewById(R.id.pop_img);
		text_xiangou = (TextView) mMenuView.findViewById(R.id.text_xiangou);
		this.data = data;

		goodsPriceId = data.getJsonMap("GoodsPrice").getInt("GoodsPriceId", 0);

		goodsImageList = data.getList_JsonMap("GoodsImageList");
		// An empty or missing image list leaves imgurl as the bare host prefix.
		if (goodsImageList != null && goodsImageList.size() > 0) {
			imgurl = "http://images.shop.example/" + goodsImageList.get(0).getStringNoNull("ImagePath", "");
		} else {
			imgurl = "http://images.shop.example/";
		}
		upperBound = data.getJsonMap("GoodsPrice").getString("UpperBound");
		this.updatecart = updatecart;
		// An empty limit is normalised to "0", which the rest of the class reads as no limit, so
		// the label is hidden and popminus has no ceiling.
		if ("".equals(upperBound)) {
			upperBound = "0";
		}

		if ("0".equals(upperBound)) {
			text_xiangou.setVisibility(View.GONE);
		} else {
			// With UpperBound "5", the xiangounumber format is filled with 5 and the label stays
			// visible.
			text_xiangou.setText(String.format(context.getResources().getString(R.string.xiangounumber), upperBound));
		}

		queren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty user id means no signed-in user, so the count is stored locally and
				// reported at once instead of going through the server.
				if ("".equals(MyApplication.getmApplication().getUserId_2())) {
					if (arg > 0) {

						KurarayFragment.CommoditydDetails(data);

						CartItemBean cartItemBean = MyApplication.getmApplication().jsonMapChangeBean(data);
						MyApplication.getmApplication().addCartNoUserBean(cartItemBean, arg);
						// Guest adds always report isSuccess false, an empty message and count -1;
						// signed-in adds report through shoppingCalBack instead.
						updatecart.updateCartNumber(false, "", -1);

						Message msg = Message.obtain();
						msg.what = 1;
						msg.arg1 = arg;
						mHandler.sendMessage(msg);
					}
				} else {
					if (arg > 0) {

						// Index 0 makes ShoppingCartProcess answer through the int-quantity
						// ShoppingCart overload, which shoppingCalBack handles.
						scp.AddCustomerId(context, goodsPriceId, arg, shoppingCalBack, 0);

					}
				}

				// The window closes right after the click; for a signed-in user the server answer
				// arrives later through shoppingCalBack, which still reads data, arg and mHandler.
				dismiss();
			}
		});
		popadd.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Lowers the count by one but never below 1: 2 becomes 1, then 1 stays 1.
						if (arg > 1) {
							arg--;
						}
						popshou.setText(arg + "");
					}
				});
		popminus.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Raises the count; with upperBound "3" and arg 3 the count stays 3, and
						// with "0" it grows without a ceiling.
						if (!"0".equals(upperBound)) {// upperBound是0 不限购
															// 否则限流

							if (arg < Integer.parseInt(upperBound)) {
								arg++;
							}
						} else {
							arg++;
						}

						popshou.setText(arg + "");
					}
				});

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches above the top edge of pop_layout fall on the translucent backdrop, and
				// releasing there closes the window.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true marks each touch that reaches mMenuView as handled.
				return true;
			}
		});

		// Starts loading the image into pop_img with the loader that newBitmap built above.
		getBitmap(pop_img, imgurl);

	}

	/*********************************************** 立即购买 ************************************************************/
	public SelectPicPopupWindow(Activity context, UpdateCart updatecart, JsonMap<String, Object> data, boolean isbuy) {
		super(context);
		Log.i("My", "data=" + data.toString());
		// Buy-now variant: no Handler is kept, and confirming hands arg and the whole data map to
		// NowBuyProcess.
		this.isbuy = isbuy;
		nbp = new NowBuyProcess(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		newBitmap(context);
		popadd = (TextView) mMenuView.findViewById(R.id.popadd);
		popminus = (TextView) mMenuView.findViewById(R.id.popminus);
		queren = (Button) mMenuView.findViewById(R.id.queren);
		popshou = (TextView) mMenuView.findViewById(R.id.popshou);
		pop_img = (ImageView) mMenuView.findViewById(R.id.pop_img);
		text_xiangou = (TextView) mMenuView.findViewById(R.id.text_xiangou);
		this.data = data;

		goodsImageList = data.getList_JsonMap("GoodsImageList");
		if (goodsImageList != null && goodsImageList.size() > 0) {
			// When setisUpperBound has set the flag to false, ImagePath is used as given without
			// the host prefix, and with no images the URL is then empty.
			if (IsUpperBound) {
				imgurl = goodsImageList.get(0).getStringNoNull("ImagePath", "");
			} else {
				imgurl = "http://images.shop.example/" + goodsImageList.get(0).getStringNoNull("ImagePath", "");
			}
		} else {
			if (IsUpperBound) {
				imgurl = "";
			} else {
				imgurl = "http://images.shop.example/";
			}
		}

		// Resetting the static flag here means one setisUpperBound call affects only the next
		// buy-now window built.
		IsUpperBound = true;

		upperBound = data.getJsonMap("GoodsPrice").getString("UpperBound");
		this.updatecart = updatecart;
		// Both "0" and empty end up as "0", meaning no limit, so the label is hidden.
		if ("0".equals(upperBound) || "".equals(upperBound)) {
			upperBound = "0";
			text_xiangou.setVisibility(View.GONE);
		} else {
			text_xiangou.setText(String.format(context.getResources().getString(R.string.xiangounumber), upperBound));
		}

		queren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (arg > 0) {
					nbp.AddCustomerId(arg, data);
				}

				// The window closes without waiting for any result from NowBuyProcess.
				dismiss();
			}
		});
		popadd.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (arg > 1) {
							arg--;
						}
						popshou.setText(arg + "");
					}
				});
		popminus.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (!"0".equals(upperBound)) {// upperBound是0 不限购
															// 否则限流

							if (arg < Integer.parseInt(upperBound)) {
								arg++;
							}
						} else {
							arg++;
						}

						popshou.setText(arg + "");
					}
				});

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		getBitmap(pop_img, imgurl);

	}

	/**
	 * Relies on bitmapUtils, so newBitmap must have run first, as both constructors do before
	 * calling this.
	 */
	public void getBitmap(ImageView imageView, String url) {
		bitmapUtils.display(imageView, url, new CustomBitmapLoadCallBack());
	}

	// 更新购物车数量的接口
	public interface UpdateCart {
		/**
		 * Called with (false, "", -1) after a guest add and with the server result and 0 after a
		 * signed-in add.
		 */
		public void updateCartNumber(boolean isSuccess, String ErrorMessage, int count);
	}

	// 购物车相关的自定义的接口回调
	ShoppingCartProcess.ShoppingCallBack shoppingCalBack = new ShoppingCartProcess.ShoppingCallBack() {
		// Left empty because this window always passes index 0, which selects the int overload
		// below.
		@Override
		public void ShoppingCart(boolean IsSuccess, int position, String ErrorMessage, JsonMap<String, Object> map) {

		}

		@Override
		public void ShoppingCart(boolean IsSuccess, int position, String ErrorMessage, int quantity) {
			// On success the item is also copied into the app's signed-in cart with the picked
			// count arg, while the message carries the quantity echoed back by
			// ShoppingCartProcess.
			if (IsSuccess) {
				KurarayFragment.CommoditydDetails(data);
				MyApplication.getmApplication().addShoppingCartHasUserBean(
						MyApplication.getmApplication().jsonMapChangeBean(data), arg);

				Message msg = Message.obtain();
				msg.what = 3;
				msg.arg1 = quantity;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(2);
			}
			// Runs on both outcomes, after the handler message has been sent.
			updatecart.updateCartNumber(IsSuccess, ErrorMessage, 0);
		}

	};

	/**
	 * Only the buy-now constructor reads this flag; it reads it once and then resets it to true.
	 */
	public static void setisUpperBound() {
		IsUpperBound = false;
	}
	/**
	 * Static, so the setting is shared by all instances until a buy-now window uses it.
	 */
	private static boolean IsUpperBound = true;

	/**
	 * 自定义获取bitmap的方法
	 */
	@SuppressWarnings("deprecation")
	public void newBitmap(Context context) {
		// Built on the application context so the loader does not hold on to the Activity.
		bitmapUtils = new BitmapUtils(context.getApplicationContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_image_95);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_image_95);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Caps decoded bitmaps at the screen size divided by 3, so 1080×1920 becomes 360×640, and
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));
	}
}

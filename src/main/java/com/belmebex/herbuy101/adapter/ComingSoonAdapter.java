/*
 * Feeds a list of upcoming products into rows, one JsonMap per row. JSONData first flattens each
 * item's nested GoodsPrice map into top-level keys and completes the banner path, so getView can
 * read Price and the image path straight from the row map. getView fills the picture, origin and
 * brand, slogan, start-time text and a discount figure, and wires two taps. A tap on the image
 * opens the detail screen with GoodsNumber, and a tap on the bell icon hands the row's position,
 * current notify flag and goods number to the ComingSoonOnSaleToRemind callback.
 * remindIconToTwitch writes a new flag back into the row map and redraws, which swaps the bell
 * drawable.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.CommoditydDetailsActivity;
import com.belmebex.herbuy101.util.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

import telromex.util.used.json.JsonMap;

/**
 * 产品预告
 */
public class ComingSoonAdapter extends SimpleTelromexImgAdapter {

	private List<JsonMap<String, Object>> data;
	private Context context;
	/**
	 * The pattern keeps at most one decimal place and forces no integer digit, so 8.5 prints as
	 * 8.5 and 0.5 prints as .5.
	 */
	private DecimalFormat discount = new DecimalFormat(".#");
	/**
	 * Used only for the banner image; the flag image is loaded without these options.
	 */
	DisplayImageOptions options;
	/**
	 * Reassigned on every getView, so it refers only to the icon of the most recently bound row;
	 * the tap listener relies on arg, not on this field.
	 */
	private ImageView coming_soon_image_tixing;
	private ComingSoonOnSaleToRemind remind;
	/**
	 * Overwritten on each bell tap with that row's GoodsNumber just before it is passed to the
	 * callback.
	 */
	private String goodsNumber;

	public ComingSoonAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to,
			int defaultImgResource, BitmapUtils bitmapGetter, ComingSoonOnSaleToRemind remind) {
		super(context, data, resource, from, to, defaultImgResource, bitmapGetter);
		this.data = data;
		this.context = context;
		this.remind = remind;

		// Loading, an empty URI and a load error all show the same default drawable; images are
		// cached in memory and on disk and decoded as RGB_565, which takes two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_image_2)
				.showImageForEmptyUri(R.drawable.default_image_2).showImageOnFail(R.drawable.default_image_2)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public List<JsonMap<String, Object>> getData() {
		return data;
	}

	public void setData(List<JsonMap<String, Object>> data) {
		this.data = data;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public View getView(final int arg, View convertView, ViewGroup parent) {
		System.out.println("datadatadata" + data);
		// The superclass supplies the row view; the child views below are looked up by id on every
		// call because no holder is kept here.
		convertView = super.getView(arg, convertView, parent);
		/** 商品图片 **/
		final ImageView coming_soon_image = (ImageView) convertView.findViewById(R.id.coming_soon_image);
		/** 折扣 **/
		TextView coming_soon_text_break_number = (TextView) convertView.findViewById(R.id.coming_soon_text_break_number);
		/** 产品介绍 **/
		TextView coming_soon_text = (TextView) convertView.findViewById(R.id.coming_soon_text);
		/** 多久上架TextView **/
		TextView coming_soon_textview = (TextView) convertView.findViewById(R.id.coming_soon_textview);
		/** 折字 **/
		TextView coming_soon_text_break = (TextView) convertView.findViewById(R.id.coming_soon_text_break);
		/** 商品来源 **/
		TextView goods_originname = (TextView) convertView.findViewById(R.id.goods_originname);
		/** 国旗 **/
		ImageView iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
		coming_soon_image_tixing = (ImageView) convertView.findViewById(R.id.coming_soon_image_tixing);

		/** 价格 **/
		double price = data.get(arg).getDouble("Price", 0);
		/** 市场价 **/
		double marketPrice = data.get(arg).getDouble("MarketPrice", 0);
		// This row-map flag picks the bell drawable: alert_done when a reminder is set, alert_icon
		// otherwise; remindIconToTwitch changes the same key.
		boolean isSetNotify = data.get(arg).getBoolean("IsSetNotify", false);
		System.out.println(isSetNotify);
		if (isSetNotify) {
			coming_soon_image_tixing.setBackgroundResource(R.drawable.alert_done);
		} else {
			coming_soon_image_tixing.setBackgroundResource(R.drawable.alert_icon);
		}
		/** 点击设置上架提醒 **/

		coming_soon_image_tixing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read again from the row map at tap time instead of using the value from binding,
				// so after remindIconToTwitch changes the flag the callback receives the current
				// state.
				boolean isSetNotify = data.get(arg).getBoolean("IsSetNotify", false);
				goodsNumber = data.get(arg).getStringNoNull("GoodsNumber");
				remind.onSaleToRemind(arg, isSetNotify, goodsNumber);
				System.out.println(isSetNotify);
				System.out.println(goodsNumber);

			}
		});

		// 判断价格划折
		if (marketPrice == 0 || price == 0 || price == marketPrice) {
			coming_soon_text_break_number.setVisibility(View.GONE);
			coming_soon_text_break.setVisibility(View.GONE);

		} else {
			coming_soon_text_break_number.setVisibility(View.VISIBLE);
			coming_soon_text_break.setVisibility(View.VISIBLE);
			// The discount is shown on a ten-point scale: price 85 against market price 100 gives
			// 0.85 * 10 = 8.5, printed as 8.5.
			coming_soon_text_break_number.setText((discount.format((price / marketPrice) * 10)) + "");

		}
		/** 品牌名称 **/
		String BrandName = data.get(arg).getStringNoNull("BrandName", "");
		/** 商品来源地 **/
		String OriginName = data.get(arg).getStringNoNull("OriginName", "");
		/** 国家国旗 **/
		String FlagPath = data.get(arg).getStringNoNull("FlagPath", "");
		/** 文字介绍 **/
		String Slogan = data.get(arg).getStringNoNull("Slogan");
		/** 图片 **/
		String BannerImagePath = data.get(arg).getStringNoNull("BannerImagePath");
		// Origin and brand are joined as OriginName【BrandName】, so origin X and brand Y show X【Y】;
		// either part may be empty.
		goods_originname.setText(OriginName + "【" + BrandName + "】");
		ImageLoader.getInstance().displayImage(BannerImagePath, coming_soon_image, options);
		ImageLoader.getInstance().displayImage(FlagPath, iv_flag);
		if (Slogan.equals("")) {
			coming_soon_text.setVisibility(View.GONE);
		} else {
			coming_soon_text.setText(Slogan);
		}
		// A missing StartTime falls back to "0"; the result of StringUtil.stringManipulation is
		// followed by the on_sale_for text.
		String startTime = data.get(arg).getStringNoNull("StartTime", "0");
		coming_soon_textview.setText(StringUtil.stringManipulation(startTime) + context.getString(R.string.on_sale_for));
		

		/** 点击图片 ，详情 **/
		coming_soon_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 详情 **/
				Intent intent = new Intent(context, CommoditydDetailsActivity.class);
				// GoodsNumber is read from the row at tap time and passed to the detail screen as
				// an extra under the same key.
				intent.putExtra("GoodsNumber", data.get(arg).getStringNoNull("GoodsNumber"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Rewrites each item map in place and returns the same list, so the caller's list changes too.
	 * Each item's nested GoodsPrice map supplies GoodsPriceId, PriceLabel, PriceCode, Price,
	 * UpperBound, Point and MaxQty as top-level keys, and the numeric ones default to 0.
	 */
	public static List<JsonMap<String, Object>> JSONData(List<JsonMap<String, Object>> data) {

		for (int i = 0; i < data.size(); i++) {
			JsonMap<String, Object> goodsPrice = data.get(i).getJsonMap("GoodsPrice");
			// The stored banner path is made absolute by prefixing a fixed image host; running
			// this twice on the same list would add the prefix twice.
			data.get(i).put("BannerImagePath", "http://images.store.example/" + data.get(i).getString("BannerImagePath"));
			data.get(i).put("GoodsPriceId", goodsPrice.getInt("GoodsPriceId", 0));
			data.get(i).put("PriceLabel", goodsPrice.getStringNoNull("PriceLabel"));
			data.get(i).put("PriceCode", goodsPrice.getStringNoNull("PriceCode"));
			data.get(i).put("Price", goodsPrice.getDouble("Price", 0));
			data.get(i).put("UpperBound", goodsPrice.getInt("UpperBound", 0));
			data.get(i).put("Point", goodsPrice.getInt("Point", 0));
			data.get(i).put("MaxQty", goodsPrice.getInt("MaxQty", 0));
		}
		return data;
	}

	/**
	 * 点击设置闹钟
	 */
	public interface ComingSoonOnSaleToRemind {
		/**
		 * isSetNotify is the flag stored in the row at tap time, before any change.
		 */
		void onSaleToRemind(int position, boolean isSetNotify, String goodsNumber);
	}

	/**
	 * Stores the new reminder flag in the row's map and asks the list to redraw, so the next
	 * getView for that position picks the matching bell drawable and the next tap reports the new
	 * flag.
	 */
	public void remindIconToTwitch(int position, boolean isSetNotify) {
		/** 修改数据 **/
		data.get(position).put("IsSetNotify", isSetNotify);
		/** 通知更新数据adapt **/
		notifyDataSetChanged();
	}

}

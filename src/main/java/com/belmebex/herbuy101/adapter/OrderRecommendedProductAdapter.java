/*
 * Binds recommended-product rows for an order screen. The base adapter inflates or recycles each
 * row, and getView then fills in the first product image, the formatted sale price and a
 * struck-through market price. A fresh holder is injected into every row view. No per-row state
 * lasts between calls except the GoodsImageList and ImagePath fields, which each call overwrites.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import telromex.util.used.json.JsonMap;

public class OrderRecommendedProductAdapter extends SimpleTelromexImgAdapter {
	private Context context;
	private List<JsonMap<String, Object>> data;
	private NewProductAdapter.CartCallBack callBack;
	private List<JsonMap<String, Object>> GoodsImageList;
	private String ImagePath;
	BitmapUtils bitmap, bitmapUtilsAvatar;

	
	public OrderRecommendedProductAdapter(Context context, List<JsonMap<String, Object>> data, int resource,
										  String[] from, int[] to, int defaultImgResource, BitmapUtils bitmapUtils, BitmapUtils bitmapUtilsAvatart) {
		super(context, data, resource, from, to, defaultImgResource, bitmapUtils);

		this.data = data;
		this.context = context;
		this.bitmap = bitmapUtils;
		this.bitmapUtilsAvatar = bitmapUtilsAvatart;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageItemHolder holder = new ImageItemHolder();
		ViewUtils.inject(holder, view);
		// setFlags replaces all paint flags, so strike-through and anti-aliasing have to be passed
		// together here.
		holder.tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		// Only the first entry becomes the thumbnail, so each item's GoodsImageList must hold at
		// least one image.
		GoodsImageList = data.get(position).getList_JsonMap("GoodsImageList");
		ImagePath = "http://images.shop.example/"+GoodsImageList.get(0).getString("ImagePath", "");
		// Both prices are formatted the same way and get a currency sign, but they come from
		// different places: the sale price from the nested GoodsPrice map, the market price from
		// the item itself.
		String Price = data.get(position).getJsonMap("GoodsPrice").getStringNoNull("Price");
		// The image is loaded through the first BitmapUtils passed to the constructor.
		bitmap.display(holder.iv_product,ImagePath, new CustomBitmapLoadCallBack());
		holder.tv_price.setText("￥"+StringUtil.getFormatMoney(Price));
		holder.tv_original_price.setText("￥"+StringUtil.getFormatMoney(data.get(position).getStringNoNull("MarketPrice")));
		return view;
	}


	private class ImageItemHolder {
		@ViewInject(R.id.i_i_aiv_product_pic)
		private ImageView iv_product;
		@ViewInject(R.id.i_i_tv_product_price)
		private TextView tv_price;
		@ViewInject(R.id.i_i_tv_product_market_price)
		private TextView tv_original_price;
		@ViewInject(R.id.item_order_tv_amount)
		private TextView tv_amount;
		@ViewInject(R.id.item_order_tv_weight)
		private TextView tv_weight;
	}
}

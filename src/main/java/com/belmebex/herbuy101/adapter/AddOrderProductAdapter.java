/*
 * Binds order-line rows. The parent SimpleTelromexImgAdapter builds or reuses each row view from
 * the from/to mapping. getView then fills in weight, quantity, price and a struck-through market
 * price, toggles a reason label, and loads the product image. The row data is the same list passed
 * to the parent, kept here so getView can read fields by position.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import telromex.util.used.json.JsonMap;

public class AddOrderProductAdapter extends SimpleTelromexImgAdapter{
	/**
	 * Same list handed to the parent constructor, so positions index into both alike.
	 */
	private List<JsonMap<String, Object>> data;
	public AddOrderProductAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource, BitmapUtils bitmapUtils,BitmapUtils bitmapUtilsAvatart) {
		super(context, data, resource, from, to, defaultImgResource, bitmapUtils);
		 this.data = data;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The parent inflates or reuses the row, and the extra fields are looked up from the view
		// it returns.
		View viewItem = super.getView(position, convertView, parent);
		// A new holder is injected on every call rather than kept in the view's tag, so each bind
		// repeats the view lookups.
		ImageItemHolder holder = new ImageItemHolder();
	    ViewUtils.inject(holder, viewItem);
	    // A missing flog key reads as 0, which hides tv_why; any positive value shows it.
	    int flog = data.get(position).getInt("flog",0); 
	    //布局是否显示
		if (flog>0) {
			holder.tv_why.setVisibility(View.VISIBLE);
		}else {
			holder.tv_why.setVisibility(View.GONE);
		}
		// setFlags replaces all paint flags, so anti-aliasing is passed again together with
		// strike-through.
		holder.tv_original_price.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG
                |Paint.STRIKE_THRU_TEXT_FLAG); 
		holder.tv_weight.setText(data.get(position).getStringNoNull("Weight") + "g");
		holder.tv_amount.setText("X" + data.get(position).getStringNoNull("Quantity"));
		holder.tv_price.setText("\uffe5" + StringUtil.getFormatMoney(data.get(position).getStringNoNull("Price")));
		holder.tv_original_price.setText("\uffe5" + StringUtil.getFormatMoney(data.get(position).getStringNoNull("MarketPrice")));
		String url = "";
		// Image paths that already carry the image host prefix are used as they are. A relative
		// path such as "a/b.jpg" gets the host prefix put in front.
		if(data.get(position).getStringNoNull("GoodsImage").startsWith("http://image.shop.example/")){
			url = data.get(position).getStringNoNull("GoodsImage");
		}else {
			url = "http://image.shop.example/"+data.get(position).getStringNoNull("GoodsImage");
		}
		// options is not declared here and comes from the parent adapter.
		ImageLoader.getInstance().displayImage(url,holder.iv_icon, options);
		return viewItem;
	}
	
	/**
	 * The fields are bound to their view ids by xUtils ViewUtils.inject in getView.
	 */
	private class ImageItemHolder {
	    @ViewInject(R.id.item_order_product_img)
	    private ImageView iv_icon;
	    @ViewInject(R.id.item_order_tv_weight)
	    private TextView tv_weight;
	    @ViewInject(R.id.item_order_tv_amount)
	    private TextView tv_amount;
	    @ViewInject(R.id.item_order_ll_tv_price)
	    private TextView tv_price;
	    @ViewInject(R.id.item_order_tv_why)
	    private TextView tv_why;
	    @ViewInject(R.id.item_order_tv_original_price)
	    private TextView tv_original_price;
		
	}

}

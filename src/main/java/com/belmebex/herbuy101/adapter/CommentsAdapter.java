/*
 * Shows rows of goods with an image, a price and a sales-count line, built from HashMap items
 * supplied by MyBaseAdapter, and reports taps on each row's cart icon through
 * New_Goods_Item_Click. Rows reuse a ViewHodler stored as the view tag, and bindData fills that
 * holder for each position.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.CustomBitmapLoadCallBack;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;

public class CommentsAdapter extends MyBaseAdapter{
	private New_Goods_Item_Click item_click;
	private String format_str;
	private BitmapUtils bitmap;
	private Context context;
	public CommentsAdapter(Context context){
		super(context);
		format_str = context.getString(R.string.already_sales);
	}

	public CommentsAdapter(Context context,BitmapUtils bitmapUtils){
		super(context,bitmapUtils);
		format_str = context.getString(R.string.already_sales);
		bitmap=bitmapUtils;
		this.context=context;
	}
	public void setItem_click(New_Goods_Item_Click item_click) {
		this.item_click = item_click;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHodler viewhodler;
		// A row is inflated only when no recycled view is given; its child views are cached in the
		// holder so later calls skip findViewById.
		if(convertView==null){
			viewhodler=new ViewHodler();
			convertView=View.inflate(context, R.layout.comments_item, null);
			viewhodler.goods_img=(ImageView) convertView.findViewById(R.id.goods_img);
			viewhodler.goods_price=(TextView) convertView.findViewById(R.id.goods_price);
			viewhodler.goods_sales=(TextView) convertView.findViewById(R.id.goods_sales);
			viewhodler.goods_cart_img=(ImageView) convertView.findViewById(R.id.cart_img);
			convertView.setTag(viewhodler);
		}else{
			viewhodler=(ViewHodler) convertView.getTag();
		}
		// The BitmapUtils is taken again from the base class on every call and replaces the one
		// stored by the constructor.
		bitmap = getbitmapUtils();
		Log.i("context", "context:"+bitmap);
		bindData(position,viewhodler);
		return convertView;
	}

	private void bindData(final int i, ViewHodler hodler) {	
		// Items must be HashMaps whose BrowseCount, Price and ImagePath values are Strings; any
		// other type fails the casts.
		HashMap<String,Object> data_map = (HashMap<String, Object>) getItem(i);
		String already_sales_num = (String) data_map.get("BrowseCount");//浏览次数
		String price_str = (String) data_map.get("Price");
		String imagePath=(String)data_map.get("ImagePath");
		// The BrowseCount value is inserted into the already_sales format string to build the
		// sales line.
		String temp = String.format(format_str, already_sales_num);
		hodler.goods_sales.setText(temp);
		hodler.goods_price.setText(price_str);
		Log.i("context", "context:"+bitmap);
		bitmap.display(hodler.goods_img, imagePath, new CustomBitmapLoadCallBack());
		hodler.goods_cart_img.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Passes the row position; setItem_click must have been called before any cart
				// icon is tapped.
				item_click.new_goods_item_click(i);
			}
		});		
	}

	public interface New_Goods_Item_Click{
		public void new_goods_item_click(int i);
	}
	public class ViewHodler{
		public TextView goods_sales;
		public ImageView goods_cart_img,goods_img;
		public TextView goods_price;
	}
}

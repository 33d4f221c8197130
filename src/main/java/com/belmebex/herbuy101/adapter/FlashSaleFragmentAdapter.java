/*
 * Binds a list of flash-sale goods, each a JsonMap, to rows of R.layout.speed_dial_item1. Each row
 * shows the first gallery image, the name, origin and brand, a formatted sale price, a
 * struck-through market price and a countdown text. getView fills a row, records its countdown
 * TextView in a map keyed by position, then calls updateTime. updateTime rebuilds that text from
 * the item's own start and end times, those of its GoodsPrice map, and its stock, and can be
 * called again later to refresh a row that has already been drawn. Images load through the shared
 * ImageLoader with one set of options built in the constructor.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import telromex.util.used.json.JsonMap;

public class FlashSaleFragmentAdapter extends BaseAdapter {
	private Context context;
	private List<JsonMap<String,Object>> list_JsonMap;
	/**
	 * Countdown TextView of the row last bound at each position; updateTime writes text only for
	 * positions present here, so a position must pass through getView first.
	 */
	private HashMap<Integer, TextView>textViews;
	/**
	 * Scratch fields that each getView call overwrites with the values of the item being bound;
	 * they carry nothing from one row to the next.
	 */
	private List<JsonMap<String,Object>> GoodsImageList;
	private JsonMap<String, Object> GoodsPrice;
	private String ImagePath,GoodsName,MarketPrice,Price;
	DisplayImageOptions options;
	public FlashSaleFragmentAdapter(Context context,
			List<JsonMap<String, Object>> list_JsonMap) {
		super();
		this.context = context;
		this.list_JsonMap = list_JsonMap;
		textViews = new HashMap<Integer, TextView>();
		// The same placeholder drawable is used while loading, for an empty URI and on failure;
		// RGB_565 stores two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_image_298)
					.showImageForEmptyUri(R.drawable.default_image_298)
					.showImageOnFail(R.drawable.default_image_298)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
	}

	@Override
	public int getCount() {
		return list_JsonMap.size();
	}

	@Override
	public Object getItem(int position) {
		return list_JsonMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		// Views are inflated and looked up only for a new row; a recycled convertView carries its
		// holder in its tag, so the findViewById work runs once per row view.
		if(convertView==null){
			convertView=View.inflate(context, R.layout.speed_dial_item1, null);
			holder=new Viewholder();
			holder.speed_dial_image=(ImageView) convertView.findViewById(R.id.speed_dial_image);
			holder.speed_dial_new_buy=(ImageView) convertView.findViewById(R.id.speed_dial_new_buy);
			holder.speed_dial_name=(TextView) convertView.findViewById(R.id.speed_dial_name);
			holder.speed_dial_dollar_sign=(TextView) convertView.findViewById(R.id.speed_dial_dollar_sign);
			holder.market_price=(TextView) convertView.findViewById(R.id.market_price);
			holder.tv_speed_dial_fold=(TextView) convertView.findViewById(R.id.tv_speed_dial_fold);
			holder.goods_originname=(TextView) convertView.findViewById(R.id.goods_originname);
			holder.speed_dial_price=(TextView) convertView.findViewById(R.id.speed_dial_price);
			holder.speed_dial_gouwuche=(ImageView) convertView.findViewById(R.id.speed_dial_gouwuche);
			holder.speed_dial_market_price=(TextView) convertView.findViewById(R.id.speed_dial_market_price);
			// The strike-through is set on the paint once at creation, so recycled rows keep it
			// without setting it again.
			holder.speed_dial_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//字体加删除线并抗锯齿
			holder.speed_dial_text=(TextView) convertView.findViewById(R.id.speed_dial_text);
			convertView.setTag(holder);
		}else{
			holder=(Viewholder) convertView.getTag();
		}
		JsonMap<String, Object> jsonMap = list_JsonMap.get(position);
		GoodsImageList = jsonMap.getList_JsonMap("GoodsImageList");
		// A null or empty image list leaves an empty path, which the options above turn into the
		// placeholder image.
		if(GoodsImageList != null && GoodsImageList.size() != 0){
			ImagePath = "http://image.shop.example/" + GoodsImageList.get(0).getString("ImagePath","");
		}else{
			ImagePath = "";
		}
		GoodsName = jsonMap.getStringNoNull("GoodsName");
		// Missing prices fall back to "0" before they are formatted.
		MarketPrice = jsonMap.getStringNoNull("MarketPrice","0");	 
		GoodsPrice = jsonMap.getJsonMap("GoodsPrice");
		Price = GoodsPrice.getStringNoNull("Price","0");
		jsonMap.getInt("StockQty",0);

		String BrandName = jsonMap.getStringNoNull("BrandName","");
		String OriginName = jsonMap.getStringNoNull("OriginName","");
		// For example, OriginName "X" and BrandName "Y" give X【Y】; empty values still leave the
		// brackets.
		holder.goods_originname.setText(OriginName+"【"+BrandName+"】");
		holder.speed_dial_name.setText(GoodsName);
		holder.speed_dial_price.setText(""+StringUtil.getFormatMoney(Price));
		holder.speed_dial_market_price.setText(""+StringUtil.getFormatMoney(MarketPrice));
		ImageLoader.getInstance().displayImage(ImagePath,holder.speed_dial_image,options);
		// The view has to be recorded before updateTime runs, because updateTime only writes to
		// positions it finds in this map.
		textViews.put(position, holder.speed_dial_text);
		updateTime(position);
		return convertView;
	}
	private class Viewholder{
		public ImageView speed_dial_image;//目标图标
		public ImageView  speed_dial_new_buy;
		public TextView speed_dial_name;//名字
		public TextView speed_dial_dollar_sign;//美元标签
		public TextView market_price;
		public TextView tv_speed_dial_fold;//折扣标签
		public TextView goods_originname;
		public TextView speed_dial_price;//价格
		public ImageView speed_dial_gouwuche;
		public TextView speed_dial_market_price;
		public TextView speed_dial_text;	
	}
	
	/**
	 * Looks the item up again by position instead of using the scratch fields, and puts the text
	 * from StringUtil.getCountDownTimeFromServer into the stored TextView; the holder argument is
	 * not read. Any exception, such as one from a missing GoodsPrice map, is printed and the row
	 * keeps its previous text.
	 */
	public void updateTime(Viewholder viewholder,int position){
		try {
			if(textViews.containsKey(position)){
				    JsonMap<String, Object> jsonMap = list_JsonMap.get(position);
					JsonMap<String, Object> goods_jsonmap = jsonMap.getJsonMap("GoodsPrice");
					int StockQty = jsonMap.getInt("StockQty",0);
					String timer_str = StringUtil.getCountDownTimeFromServer(context,jsonMap.getStringNoNull("StartTime"), jsonMap.getStringNoNull("EndTime"),goods_jsonmap.getStringNoNull("StartTime"),goods_jsonmap.getStringNoNull("EndTime"),StockQty);
					textViews.get(position).setText(timer_str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Entry point for getView and for later refreshes, neither of which has a holder to pass.
	 */
	public void updateTime(int position){
		updateTime(null,position); 
	}
}

/*
 * Binds each JsonMap record in mData to a speed_dial_item row, showing its name, origin and brand,
 * formatted price, first image and countdown. It then hands the parsed prices and a time-derived
 * state to isGone, which chooses between showing the price and showing a discount figure. Each
 * countdown TextView is kept in textViews under its position, so updateTime(i) can refresh that
 * label later. The image-path, name and price fields are overwritten on every bind.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import telromex.util.used.json.JsonMap;
import telromex.util.used.toast.ToastUtil;

public class FlashSaleAdapter2 extends SimpleTelromexImgAdapter {
	
	/**点击领购物车加减商品回调*/
	public interface CartCallBack{
		void Cart(JsonMap<String, Object> goods, int position, int quantity);
	}
	
	private CartCallBack callBack;
	private int pop;
	private ToastUtil toast;
	private DecimalFormat discount;
	private HashMap<Integer, TextView> textViews = new HashMap<Integer, TextView>();
	
    DisplayImageOptions options;
    
	private List<JsonMap<String, Object>> GoodsImageList;//商品图
	private String GoodsName,MarketPrice;//商品名, 市场价格
	private JsonMap<String, Object> GoodsPrice;//商品价格
	private String Price;//商品价格
	private String EndTime;
	private String ImagePath;
	
	public class Sudokuholder {
		public ImageView speed_dial_image;//商品图
  		public TextView speed_dial_name;	//商品名称
  		public TextView speed_dial_dollar_sign;//美元标志
		public TextView tv_speed_dial_fold;//折扣
		public TextView goods_originname;//商品产地
  		public TextView speed_dial_price;//商品价格
  		public ImageView speed_dial_gouwuche;
  		public TextView speed_dial_text;	//倒计时
	}

	public FlashSaleAdapter2(Context ctx, BitmapUtils imgloader,
			List<JsonMap<String, Object>> imgSrcList, int pop, CartCallBack callBack) {
		super(ctx, imgSrcList, imgloader);
		this.pop = pop;
		this.callBack = callBack;
		toast = KurarayFragment.TOAST;
		discount = new DecimalFormat(".#");
		textViews = new HashMap<>();
		
        options = new DisplayImageOptions.Builder()  
        .showStubImage(R.drawable.default_image_298)
        .showImageForEmptyUri(R.drawable.default_image_298)
        .showImageOnFail(R.drawable.default_image_298)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
	}
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Sudokuholder sudokuholder;
		// Views are looked up once per inflated row and are then reused through the view's tag.
		if (convertView == null) {
			sudokuholder = new Sudokuholder();
			convertView = mInflater.inflate(R.layout.speed_dial_item, null);
			sudokuholder.speed_dial_image = (ImageView) convertView.findViewById(R.id.speed_dial_image);
			sudokuholder.speed_dial_name = (TextView) convertView.findViewById(R.id.speed_dial_name);
			sudokuholder.speed_dial_dollar_sign = (TextView) convertView.findViewById(R.id.speed_dial_dollar_sign);
			sudokuholder.tv_speed_dial_fold = (TextView) convertView.findViewById(R.id.tv_speed_dial_fold);
			sudokuholder.goods_originname = (TextView) convertView.findViewById(R.id.goods_originname);
			sudokuholder.speed_dial_price = (TextView) convertView.findViewById(R.id.speed_dial_price);
			sudokuholder.speed_dial_gouwuche = (ImageView)convertView.findViewById(R.id.speed_dial_gouwuche);
			sudokuholder.speed_dial_text = (TextView) convertView.findViewById(R.id.speed_dial_text);
			convertView.setTag(sudokuholder);
		} else {
			sudokuholder = (Sudokuholder) convertView.getTag();
		}

		final JsonMap<String, Object> jsonMap = mData.get(position);
		
		GoodsImageList = jsonMap.getList_JsonMap("GoodsImageList");
		if(GoodsImageList != null && GoodsImageList.size() != 0){
			ImagePath = "http://images.store.example/" + GoodsImageList.get(0).getString("ImagePath", "");
		}else{
			ImagePath = "";
		}
		
        GoodsName = jsonMap.getStringNoNull("GoodsName");//商品名
        // Both prices default to "0", so the parseDouble calls at the end of getView still get a
        // number when a field is absent.
        MarketPrice = jsonMap.getStringNoNull("MarketPrice","0");//市场价格
        GoodsPrice = jsonMap.getJsonMap("GoodsPrice");
        Price = GoodsPrice != null ? GoodsPrice.getStringNoNull("Price","0") : "0";//商品价格
        jsonMap.getInt("StockQty", 0);//商品库存
        
        String BrandName = jsonMap.getStringNoNull("BrandName","");
        String OriginName = jsonMap.getStringNoNull("OriginName","");
        sudokuholder.goods_originname.setText(OriginName+"【"+BrandName+"】");
        
    	// Each bound comes from StringUtil, given the record's own time and the matching one
    	// inside GoodsPrice, or an empty string when GoodsPrice is missing.
    	final String startTimeStr = StringUtil.getComparisonOfTime(jsonMap.getStringNoNull("StartTime",""),GoodsPrice != null ? GoodsPrice.getStringNoNull("StartTime","") : "");
    	String endTimeStr = StringUtil.getComparisonOfTime(jsonMap.getStringNoNull("EndTime",""), GoodsPrice != null ? GoodsPrice.getStringNoNull("EndTime","") : "");
    	final int state = StringUtil.dependingOnTheTimeToDetermineTheState(startTimeStr, endTimeStr);
        
        sudokuholder.speed_dial_name.setText(GoodsName);
        sudokuholder.speed_dial_price.setText(""+StringUtil.getFormatMoney(Price));

        // This must come before updateTime, which only writes labels for positions already in
        // textViews.
        textViews.put(position, sudokuholder.speed_dial_text);
        updateTime(position);

		ImageLoader.getInstance().displayImage(ImagePath, sudokuholder.speed_dial_image, options);
		
		// isGone runs last so its visibility choices replace whatever a recycled row showed
		// before; for example, Price "68.00" and MarketPrice "100" arrive as 68.0 and 100.0. A
		// price that is not numeric throws NumberFormatException out of getView.
		isGone(sudokuholder, state, Double.parseDouble(Price.trim()), Double.parseDouble(MarketPrice.trim()));
		
		return convertView;
	}
	
	//折扣
	public void isGone(Sudokuholder sudokuholder,int state,Double price,Double marketPrice){
		// State 0 hides the currency sign and the price and shows only the discount; every other
		// state does the reverse.
		if(state == 0){
			sudokuholder.speed_dial_dollar_sign.setVisibility(View.GONE);
			sudokuholder.speed_dial_price.setVisibility(View.GONE);
	    	sudokuholder.tv_speed_dial_fold.setVisibility(View.VISIBLE);
			// A zero on either side or equal prices leaves the discount text empty, which also
			// keeps the division below from using a zero market price.
			if (price == marketPrice || marketPrice == 0 || price == 0 || price.doubleValue() == marketPrice.doubleValue()) {
				sudokuholder.tv_speed_dial_fold.setText("");
			} else {
				// ".#" keeps at most one decimal and drops a zero one: 68 over 100 shows "6.8"
				// followed by txt_fold, and 50 over 100 shows "5".
				sudokuholder.tv_speed_dial_fold.setText(discount.format((price / marketPrice) * 10)+context.getString(R.string.txt_fold));
			}
		} else {
			sudokuholder.tv_speed_dial_fold.setVisibility(View.GONE);
			sudokuholder.speed_dial_dollar_sign.setVisibility(View.VISIBLE);
			sudokuholder.speed_dial_price.setVisibility(View.VISIBLE);
		}
	}
	
	public void updateTime(int i) {
		updateTime(null, i);
	}
	
	@SuppressWarnings("unchecked")
	public void updateTime(Sudokuholder sudokuholder,int i) {
		try {
			if (textViews.containsKey(i)) {
				JsonMap<String, Object> jsonMap = mData.get(i);
				JsonMap<String, Object> goods_jsonmap = jsonMap.getJsonMap("GoodsPrice");
				int stockQty = jsonMap.getInt("StockQty", 0);//商品库存
				String timer_str = StringUtil.getCountDownTimeFromServer(context, jsonMap.getStringNoNull("StartTime"), jsonMap.getStringNoNull("EndTime"), goods_jsonmap.getStringNoNull("StartTime"), goods_jsonmap.getStringNoNull("EndTime"), stockQty);//返回时间和状态
	        	
				textViews.get(i).setText(timer_str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

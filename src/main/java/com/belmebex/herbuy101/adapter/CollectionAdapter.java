/*
 * Shows saved goods as list rows built from JSON maps, each with a name, an image, price figures
 * and a cart button. getView chooses between two displays. It combines the goods' start and end
 * times with those of its price entry through StringUtil and gets back a state. On state 0 it
 * hides the prices and shows a discount label; otherwise it shows the current price. The backing
 * list is the caller's own list object. It grows through addSrc and shrinks through
 * deleteCollectionAdapter, and neither sends a change notification. Cart taps go to the
 * CollectionCallBack with the goods id.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

import telromex.util.used.json.JsonMap;

public class CollectionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * When above zero, the load callback shows bitmaps unchanged; otherwise it rounds their top
	 * corners.
	 */
	private int mScreenWidth;
	private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
	private List<JsonMap<String, Object>> list;

    private CollectionCallBack callBack;

	/**
	 * Uses one default image for loading, empty URIs and failures, and caches results in memory
	 * and on disk.
	 */
	DisplayImageOptions options;

    /**
     * Prints at most one fraction digit with no forced integer digit, e.g. 7.5 gives "7.5", 8.0
     * gives "8" and 0.5 gives ".5".
     */
    private DecimalFormat discount = new DecimalFormat(".#");

    public CollectionAdapter(Context context,
                             BitmapUtils bitmapUtils, List<JsonMap<String, Object>> data,CollectionCallBack callBack_cellection) {
		this.bitmapUtils = bitmapUtils;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		list = data;
		this.context = context;

        callBack = callBack_cellection;

		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_image_298)          // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_image_298)  // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_image_298)       // 设置图片加载或解码过程中发生错误显示的图片	
		.cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.build(); 
	}

	/**
	 * 添加json对象
	 * 
	 * @param items
	 */
	public void addSrc(List<JsonMap<String, Object>> items) {
		// Appends to the same list object that getCount and getView read.
		list.addAll(items);
	}

	public void addSrc(JsonMap<String, Object> item) {
		list.add(item);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // Final copy for the click listener, which looks up the goods id in the list only when the
        // tap happens.
        final int arg = position;
		Collection collection;
		// Child views are found once per inflated row and cached in a Collection tag that recycled
		// rows reuse.
		if (convertView == null) {
			collection = new Collection();
			convertView = mInflater.inflate(
					R.layout.activity_collection_item, null);
			

			collection.collection_image = (ImageView) convertView
					.findViewById(R.id.collection_image);
			collection.collection_name = (TextView) convertView
					.findViewById(R.id.collection_name);
			collection.collection_price = (TextView) convertView
					.findViewById(R.id.collection_price);
			collection.collection_market_price = (TextView) convertView
					.findViewById(R.id.collection_market_price);
			collection.collection_dial_gouwuche = (ImageView) convertView
					.findViewById(R.id.collection_dial_gouwuche);
			collection.collection_dollar_sign = (TextView) convertView
                    .findViewById(R.id.collection_dollar_sign);
			collection.collection_title_flash_jiage = (TextView) convertView
					.findViewById(R.id.collection_title_flash_jiage);
            collection.collection_Fold = (TextView) convertView
                    .findViewById(R.id.collection_Fold);

			convertView.setTag(collection);
		} else {

			collection = (Collection) convertView.getTag();
		}
		
		    collection.collection_name.setText(list
					.get(position).getString("GoodsName"));

		// The current price sits nested under GoodsPrice. A missing Price, like a missing
		// MarketPrice, reads as "0".
		JsonMap<String, Object> goodsPrice = list.get(position).getJsonMap("GoodsPrice");
        String price = goodsPrice.getStringNoNull("Price","0");    //取不到就是0
        String marketPrice = list.get(position).getStringNoNull("MarketPrice","0");
		collection.collection_price.setText(StringUtil.getFormatMoney(price));
		collection.collection_market_price.setText(StringUtil.getFormatMoney(marketPrice));
		
		// setFlags replaces all paint flags, so anti-aliasing is passed again together with
		// strike-through.
		collection.collection_market_price.getPaint().setFlags(
				Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

        JsonMap<String, Object> map = list.get(position);
        String priceStartTime ="";
        String priceEndTime ="";
        // Combines the goods-level StartTime and EndTime with those of the price entry through
        // StringUtil. Missing keys read as empty strings.
        if (map != null &&list.size() > 0) {
            priceStartTime = StringUtil.getComparisonOfTime(map.getStringNoNull("StartTime", ""),
                    goodsPrice==null&&goodsPrice.size() <= 0 ? "" : goodsPrice.getStringNoNull("StartTime", ""));
            priceEndTime = StringUtil.getComparisonOfTime(map.getStringNoNull("EndTime", ""),
                    goodsPrice==null&&goodsPrice.size() <= 0 ? "" : goodsPrice.getStringNoNull("EndTime", ""));
        }
        //显示状态
        int state = StringUtil.dependingOnTheTimeToDetermineTheState(priceStartTime, priceEndTime);
        // In both branches the market price and the flash-price title stay hidden. Only the
        // discount label or the currency sign plus current price changes.
        if (state == 0) {
            //标准价格
            collection.collection_dollar_sign.setVisibility(View.GONE);
            collection.collection_title_flash_jiage.setVisibility(View.GONE);
            collection.collection_price.setVisibility(View.GONE);
            collection.collection_market_price.setVisibility(View.GONE);

            //折扣数字显示几折
            collection.collection_Fold.setVisibility(View.VISIBLE);
            //如果分母或者分子是0  或者是相等的
           if(isgoneFold(Double.parseDouble(price.trim()), Double.parseDouble(marketPrice.trim()))){
               // For example, price 75 and market price 100 give 75 / 100 * 10 = 7.5, shown as
               // "7.5" followed by the txt_fold text.
               collection.collection_Fold.setText(discount.format((Double.parseDouble(price.trim()) / Double.parseDouble(marketPrice.trim())) * 10) + context.getString(R.string.txt_fold));
           }else{
               collection.collection_Fold.setText("");
           }


        } else {
            //进行价格
            collection.collection_dollar_sign.setVisibility(View.VISIBLE);
            collection.collection_title_flash_jiage.setVisibility(View.GONE);
            collection.collection_price.setVisibility(View.VISIBLE);
            collection.collection_market_price.setVisibility(View.GONE);

            collection.collection_Fold.setVisibility(View.GONE);
        }
		collection.collection_dial_gouwuche
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The id is read by the captured position at tap time and passed to the
						// callback.
						callBack.Collection(list.get(arg).getInt("GoodsInfoId"));
					}
				});
        StringBuilder sb = new StringBuilder();

		String bannerImagePath = list.get(position).getString(
				"BannerImagePath");
		List<JsonMap<String, Object>> goodsImageList = list.get(position)
				.getList_JsonMap("GoodsImageList");
		// Only the first entry of GoodsImageList is shown, with the image host prefix added. With
		// no images, nothing is loaded.
		if (goodsImageList != null && goodsImageList.size() > 0) {
			String imagePath = goodsImageList.get(0).getString("ImagePath");
			sb.append("http://image.shop.example/").append(imagePath);
			ImageLoader.getInstance().displayImage(sb.toString(),collection.collection_image,options);
		}
		return convertView;
	}



	/**
	 * 判断是不是折扣显示
	 */
	private boolean isgoneFold(Double price,double marketPrice) {
		// For example, 75 against 100 returns true, while 0 against 100 or 100 against 100 returns
		// false.
		if (price.doubleValue() == 0 || marketPrice == 0.0) {
			return false;
		}

		//如果分母等于分子
		if (price.doubleValue() == marketPrice) {
			return false;
		}
		return true;

	}

	/**
	 * Removes rows whose GoodsInfoId equals the given id and returns how many rows remain, so the
	 * caller can react to an empty list.
	 */
	public int deleteCollectionAdapter(int goodsInfoId){
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getInt("GoodsInfoId") == goodsInfoId) {
				list.remove(i);
			}
		}
		return list.size();
	} 

	private class Collection {
		private ImageView collection_image;
		private TextView collection_name;
        private TextView collection_price;
		private TextView collection_market_price;
		private ImageView collection_dial_gouwuche;
		private TextView collection_dollar_sign;
		private TextView collection_title_flash_jiage;
        private TextView collection_Fold;//如果折扣，就显示X折
	}

	/**
	 * An xUtils load callback that shows no loading progress. On completion it sets the bitmap
	 * directly when mScreenWidth is positive, and otherwise sets a copy with rounded top corners.
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {

		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			if (mScreenWidth > 0) {
				container.setImageBitmap(bitmap);
			} else {
				container.setImageBitmap(getRoundedCornerBitmap(bitmap));
			}
		}
	}

	/**
	 * Builds a mask from a filled rect running from y = 5 to the bottom plus a 10-pixel-tall
	 * rounded rect of radius 5 across the top. Together they round only the top two corners, and
	 * the bitmap is then drawn through the mask.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {// 画圆角

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Starts from a fully transparent canvas, so pixels outside the mask stay transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		Rect rect1 = new Rect(0, 0 + 5, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRect(rect1, paint);
		RectF rectF = new RectF(0, 0, bitmap.getWidth(), 0 + 10);
		canvas.drawRoundRect(rectF, 5, 5, paint);
		// SRC_IN keeps the bitmap's pixels only where the mask was drawn, taking the mask's alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

    /**
     * 点击购物车按钮时回调，参数为商品ID
     */
    public  interface  CollectionCallBack {
        void Collection(int goodsInfoId);
    }
}

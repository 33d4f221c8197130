/*
 * Binds each product record to a row of the product list. A row shows the name, origin and brand,
 * a price split into whole and fraction parts, a flag image and a banner image. Depending on a
 * time-derived state, it shows either a discount text or the price views. The state and the stock
 * quantity together decide whether the cart icon looks enabled. They also decide whether a tap
 * forwards a clone of the record to CartCallBack or only shows a sold-out toast. Rows are recycled
 * through a holder filled by xUtils injection, and images load through Universal Image Loader with
 * two option sets built once in the constructor.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.ShoppingCartProcess;
import com.belmebex.herbuy101.util.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

import telromex.util.used.json.JsonMap;
import telromex.util.used.toast.ToastUtil;

public class NewProductAdapter extends SimpleTelromexImgAdapter {
    /**
     * Flag image options: memory and disk caching with RGB_565 bitmaps, and no placeholder
     * drawables.
     */
    DisplayImageOptions options;
    /**
     * Banner image options: the same caching and bitmap config, plus default_image_2 while
     * loading, for an empty URI and on failure.
     */
    DisplayImageOptions options1;
    private ToastUtil toast;
    /**
     * Receives the cloned record and row position when an enabled cart icon is tapped.
     */
    private CartCallBack callBack;
    private String imgurl;
    private RelativeLayout include_shopping_cart;
    private TextView cart_number;
    private ShoppingCartProcess scp;
    private String quantity;
    /**
     * Rewritten on every getView call, so it holds the value of the most recently bound row, not
     * of any particular position.
     */
    private int goodsPriceId;

    private int upperBound;
    private String format_str;
    private Context context;
    /**
     * Pattern ".#" keeps at most one fraction digit and forces no integer digit, so 8.5 formats as
     * 8.5 and 0.5 as .5.
     */
    private DecimalFormat discount;

    public NewProductAdapter(
            Context context,
            List<JsonMap<String, Object>> data,
            int resource,
            String[] from,
            int[] to,
            int defaultImgResource,
            BitmapUtils bitmapUtils, CartCallBack callBack, RelativeLayout include_shopping_cart) {
        super(context, data, resource, from, to, defaultImgResource, bitmapUtils);
        format_str = context.getString(R.string.already_sales);

        this.callBack = callBack;
        this.include_shopping_cart = include_shopping_cart;
        this.context = context;
        // The static TOAST is read once here, so a later reassignment of that field is not seen by
        // this adapter.
        toast = KurarayFragment.TOAST;
        discount = new DecimalFormat(".#");
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        options1 = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_image_2)
                .showImageForEmptyUri(R.drawable.default_image_2)
                .showImageOnFail(R.drawable.default_image_2).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageItemHolder holder = null;
        // Inflates comments_item only when no recycled view is offered; injection binds the
        // @ViewInject fields once and the holder rides in the tag, so a recycled row skips both
        // steps.
        if (convertView == null) {
            holder = new ImageItemHolder();
            convertView = mInflater.inflate(R.layout.comments_item, null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageItemHolder) convertView.getTag();
        }
        final JsonMap jsonMap = mData.get(position);
        String issalenum=jsonMap.getStringNoNull("SoldCount");
        String FlagPath=jsonMap.getStringNoNull("FlagPath");
         imgurl = "http://image.jmall.belmebex.cn/"+jsonMap.getStringNoNull("BannerImagePath");
        String iv_flag = "http://image.jmall.belmebex.cn/"+jsonMap.getStringNoNull("FlagPath");
        // A non-empty formatted price must contain a dot, because lastIndexOf returning -1 would
        // make substring throw; e.g. "128.50" shows "128" in goods_price and ".50" in
        // goods_price_dot.
        String pric = StringUtil.getFormatMoney("" + jsonMap.getJsonMap("GoodsPrice").getStringNoNull("Price"));
        if(pric == null || pric.equals("")){
            holder.goods_price.setText("");
            holder.goods_price_dot.setText("");
        }else{
            String firstPricStr = pric.substring(0,pric.lastIndexOf("."));
            holder.goods_price.setText(firstPricStr);
            String lastPriceStr = pric.substring(pric.lastIndexOf(".")+1, pric.length());
            holder.goods_price_dot.setText("."+lastPriceStr);
        }
        goodsPriceId = jsonMap.getJsonMap("GoodsPrice").getInt("GoodsPriceId");
        upperBound = jsonMap.getJsonMap("GoodsPrice").getInt("UpperBound");
        // A missing StockQty counts as 0, which both greys the cart icon and blocks the click.
        final int  stockQty = jsonMap.getInt("StockQty", 0);
        ImageLoader.getInstance().displayImage(FlagPath,holder.iv_flag,options);

        String goods_goodsname = jsonMap.getStringNoNull("GoodsName");
        holder.goods_name.setText(goods_goodsname);
        // For example, origin X and brand Y display as X  【Y】.
        String brandname = jsonMap.getStringNoNull("OriginName")+"  "+"【"+jsonMap.getStringNoNull("BrandName")+"】";
        holder.goods_originname.setText(brandname);

        JsonMap GoodsPrice = jsonMap.getJsonMap("GoodsPrice");
        // Each bound is chosen by StringUtil.getComparisonOfTime from the item's own time and the
        // GoodsPrice time; an empty string stands in when a field or GoodsPrice itself is absent.
        String startTime = StringUtil.getComparisonOfTime(jsonMap.getStringNoNull("StartTime", ""), GoodsPrice!=null?GoodsPrice.getStringNoNull("StartTime", ""):"");
        String endTime = StringUtil.getComparisonOfTime(jsonMap.getStringNoNull("EndTime", ""), GoodsPrice!=null?GoodsPrice.getStringNoNull("EndTime", ""):"");

        // In this adapter, state 2 makes the product not purchasable, and state 0 selects the
        // discount layout in isGone.
        final int state = StringUtil.dependingOnTheTimeToDetermineTheState(startTime, endTime);
        // The icon is disabled when state is 2 or stock is zero or less, and enabled otherwise;
        // the click handler below repeats the same two checks.
        if(state==2){
            holder.goods_cart_img.setBackgroundResource(R.drawable.cart_sml_disable);
        }else{
            if(stockQty<=0){
                holder.goods_cart_img.setBackgroundResource(R.drawable.cart_sml_disable);
            }else{
                holder.goods_cart_img.setBackgroundResource(R.drawable.cart_sml);
            }

        }
        ImageLoader.getInstance().displayImage(imgurl, holder.goods_img, options1);

        // vPrice stays 0 when GoodsPrice is missing or empty, which leaves the discount text blank
        // in isGone.
        double vPrice = 0;
        if (GoodsPrice != null && GoodsPrice.size()>0) {
            vPrice = GoodsPrice.getDouble("Price", 0);
        }

        double MarketPrice = jsonMap.getDouble("MarketPrice", 0);

        isGone(holder, state, vPrice, MarketPrice);
        cart_number = (TextView) include_shopping_cart.findViewById(R.id.cart_number);
        // A new listener replaces the old one on each bind, so a recycled view acts on its current
        // row through the captured stockQty, state, jsonMap and position.
        holder.goods_cart_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(stockQty>0 && state!=2) {
                    // Passes a clone of the row's map rather than the list entry itself, together
                    // with the row position.
                    JsonMap<String, Object>jsonQuantity = (JsonMap)jsonMap.clone();
                    callBack.Cart(jsonQuantity,position);
                }else {
                    toast.showToast(R.string.goods_have_been_sold_out);
                }
            }
        });
        return convertView;
    }

    /**
     * Only state 0 shows goods_fold and hides the flash price, its title and goods_price; any
     * other state reverses that. goods_price_dot is left as it is in both cases. The discount is
     * Price / MarketPrice * 10, e.g. 68 / 80 * 10 = 8.5, shown as 8.5 followed by txt_fold.
     */
    public void isGone(ImageItemHolder holder, int state, Double vPrice, Double MarketPrice) {
        if (state == 0) {
            holder.goods_fold.setVisibility(View.VISIBLE);
            holder.tv_splash_price.setVisibility(View.GONE);
            holder.tv_title_flash_jiage.setVisibility(View.GONE);
            holder.goods_price.setVisibility(View.GONE);


            // Equal prices, or a zero in either one, give an empty text; the zero checks also keep
            // the division from yielding infinity or NaN.
            if(!(vPrice.doubleValue() == MarketPrice.doubleValue()||MarketPrice==0||vPrice==0)){
                double fold = vPrice / MarketPrice * 10;
                holder.goods_fold.setText(discount.format(fold) + context.getString(R.string.txt_fold));
            }else{
                holder.goods_fold.setText("");
            }
        } else {
            holder.goods_fold.setVisibility(View.GONE);
            holder.tv_splash_price.setVisibility(View.VISIBLE);
            holder.tv_title_flash_jiage.setVisibility(View.VISIBLE);
            holder.goods_price.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Receives a cart tap for an available product: the cloned record and its row position.
     */
    public interface CartCallBack {
        void Cart(JsonMap<String, Object>goods,int position);
    }

    /**
     * Row views bound by xUtils ViewInject from the ids in comments_item.
     */
    private class ImageItemHolder {
        @ViewInject(R.id.goods_img)
        private ImageView goods_img;

        @ViewInject(R.id.cart_img)
        private ImageView goods_cart_img;
        @ViewInject(R.id.goods_name)
        private TextView goods_name;
        @ViewInject(R.id.iv_flag)
        private ImageView iv_flag;
        @ViewInject(R.id.goods_fold)
        private TextView goods_fold;
        @ViewInject(R.id.goods_originname)
        private TextView goods_originname;
        @ViewInject(R.id.tv_splash_price)
        private TextView tv_splash_price;
        @ViewInject(R.id.goods_price)
        private TextView goods_price;
        @ViewInject(R.id.tv_title_flash_jiage)
        private TextView tv_title_flash_jiage;
        @ViewInject(R.id.goods_price_dot)
        private TextView goods_price_dot;
    }
}

/*
 * Binds one product line of an order: image, name, quantity as "x N", weight in grams and a
 * formatted price. The image URL is a fixed host prefix followed by ImagePath. The base adapter's
 * getView supplies the row; a fresh holder is then injected and filled. The image is set through
 * the inherited setImageUrl using the avatar BitmapUtils.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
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

public class OrderDetailProductListAdapter extends SimpleTelromexImgAdapter {

    private List<JsonMap<String, Object>> data;
    private Context context;
    BitmapUtils bitmap;
    /**
     * Used for product images in place of the bitmapUtils handed to the base adapter.
     */
    BitmapUtils bitmapUtilsAvatar;
    public OrderDetailProductListAdapter(
            Context context,
            List<JsonMap<String, Object>> data,
            int resource,
            String[] from, int[] to,
            int defaultImgResource,
            BitmapUtils bitmapUtils,
            BitmapUtils bitmapUtilsAvatar){
        super(context, data, resource, from, to, defaultImgResource, bitmapUtils);
        this.data=data;
        this.context=context;
        this.bitmap=bitmapUtils;
        this.bitmapUtilsAvatar=bitmapUtilsAvatar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        view = super.getView(position, convertView, parent);
        ImageItemHolder holder = new ImageItemHolder();
        // A new holder is injected on every call, since none is stored in the view's tag.
        ViewUtils.inject(holder, view);

        String url = "http://image.jmall.belmebex.cn/"+data.get(position).getStringNoNull("ImagePath");
         System.out.println(data);
         System.out.println(url);
        holder.tv_product_name.setText(data.get(position).getStringNoNull("GoodsName"));
        // A missing Quantity shows as 0; e.g. Quantity 3 displays "x 3".
        holder.tv_product_num.setText("x "+data.get(position).getInt("Quantity",0));
        System.out.println(data.get(position).getInt("Weight",0));
        // Weight is read as an int, defaulting to 0, and suffixed with g after a fixed label; e.g.
        // 250 shows 250g.
        holder.tv_product_weight.setText("重量："+data.get(position).getInt("Weight",0)+"g");
        // The price string goes through StringUtil.getFormatMoney and is prefixed with a ￥ sign.
        holder.tv_product_price.setText("￥"+ StringUtil.getFormatMoney(data.get(position).getStringNoNull("Price")));
        setImageUrl(holder.product_img,url, bitmapUtilsAvatar);


        return view;
    }


    /**
     * Row views bound by xUtils ViewInject from the item_o_d_* ids.
     */
    private class ImageItemHolder {

        @ViewInject(R.id.item_o_d_product_img)
        private ImageView product_img;
        @ViewInject(R.id.item_o_d_tv_product)
        private TextView tv_product_name;
        @ViewInject(R.id.item_o_d_tv_num)
        private TextView tv_product_num;
        @ViewInject(R.id.item_o_d_tv_weight)
        private TextView tv_product_weight;
        @ViewInject(R.id.item_o_d_tv_price)
        private TextView tv_product_price;
    }


}

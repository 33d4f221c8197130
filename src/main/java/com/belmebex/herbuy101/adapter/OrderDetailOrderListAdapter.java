/*
 * Binds each order in an order-detail list. The base adapter supplies the row, and the row's
 * nested non-scrolling list gets a fresh OrderDetailProductListAdapter over the order's
 * OrderItemList. A logistics link appears only when the order has a TrackingNumber. Tapping the
 * link first reports the item and position to MyOrderDetailCallBack, then opens LogisticsActivity
 * with the number as the trackingnumber extra. Both BitmapUtils instances are handed on to the
 * child adapter.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.LogisticsActivity;
import com.belmebex.herbuy101.view.ListViewNoScroll;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import telromex.util.used.json.JsonMap;

public class OrderDetailOrderListAdapter extends SimpleTelromexImgAdapter {
    private MyOrderDetailCallBack callBack;
    private List<JsonMap<String, Object>> data;
    private Context context;
    /**
     * Kept only to pass on to each child product adapter, together with bitmapUtilsAvatar.
     */
    BitmapUtils bitmap;
    BitmapUtils bitmapUtilsAvatar;

    public OrderDetailOrderListAdapter(
            Context context,
            List<JsonMap<String, Object>> data,
            int resource,
            String[] from, int[] to,
            int defaultImgResource,
            BitmapUtils bitmapUtils,
            BitmapUtils bitmapUtilsAvatar,
            MyOrderDetailCallBack callBack) {
        super(context, data, resource, from, to, defaultImgResource, bitmapUtils);
        this.data=data;
        this.context=context;
        this.bitmap=bitmapUtils;
        this.callBack = callBack;
        this.bitmapUtilsAvatar=bitmapUtilsAvatar;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // A fresh holder is injected on every call rather than kept in the view's tag, so the
        // lookups repeat even for recycled rows.
        view = super.getView(position, convertView, parent);
        ImageItemHolder holder = new ImageItemHolder();
        ViewUtils.inject(holder, view);
        final String TrackingNumber = data.get(position).getStringNoNull("TrackingNumber");
        // Only a non-empty tracking number makes the link visible; otherwise it is hidden, so a
        // recycled row does not keep an earlier order's link.
        if(TrackingNumber!=null&&!TrackingNumber.equals("")){
            holder.tv_grey_logistics.setVisibility(View.VISIBLE);
        }else{
            holder.tv_grey_logistics.setVisibility(View.GONE);
        }
        // On a click, the callback runs first, then LogisticsActivity is started from the context
        // given to this adapter.
        holder.tv_grey_logistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.click(data.get(position), position);
                Intent in = new Intent(context, LogisticsActivity.class);
                in.putExtra("trackingnumber", TrackingNumber);
                context.startActivity(in);
            }
        });
         System.out.println(data);

        List<JsonMap<String, Object>> chlidList = data.get(position).getList_JsonMap("OrderItemList");
        // Skipped when the row layout lacks the nested list. The child adapter gets empty from/to
        // arrays and default image 0, and fills its views itself.
        if(holder.lvns_product_list!=null){
                OrderDetailProductListAdapter gridViewAdapter = new OrderDetailProductListAdapter(context, chlidList,
                         R.layout.item_order_detail_product_list, new String[]{},
                         new int[]{}, 0, bitmap, bitmapUtilsAvatar);
                holder.lvns_product_list.setAdapter(gridViewAdapter);
        }


        return view;
    }

    private class ImageItemHolder {
        @ViewInject(R.id.item_o_d_lvns)  //商品列表
        private ListViewNoScroll lvns_product_list;
        @ViewInject(R.id.item_o_d_look_logistics)
        private TextView tv_grey_logistics;
    }


    public interface MyOrderDetailCallBack {

        /**
         * Called with the order record and its position just before LogisticsActivity is opened.
         */
        void click(JsonMap<String, Object> item, int position);

    }
}

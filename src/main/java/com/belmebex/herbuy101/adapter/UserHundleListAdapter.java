/*
 * Binds one order record to each row of an order list, reusing row views through a tagged holder
 * and wiring each row's three buttons to a callback supplied by the caller. getView formats the
 * record's fields into the holder and chooses which status labels and buttons show. For unpaid
 * orders it then calls updateTime to fill the payment countdown. updateTime takes a position
 * rather than a view and finds the row through the imageItemHolder map that getView fills, so it
 * can only reach a position getView has already bound. The data list is shared with the base
 * adapter and is read by index both at bind time and again at click time.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.LogisticsActivity;
import com.belmebex.herbuy101.util.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;

import telromex.util.used.json.JsonMap;

public class UserHundleListAdapter extends SimpleTelromexImgAdapter {
    private List<JsonMap<String, Object>>data;
    private LayoutInflater mInflater;
    BitmapUtils bitmap,bitmapUtilsAvatar;
    private Context context;
    /**
     * Keyed by list position, holding the countdown label of the first holder bound at that
     * position; an existing entry is never replaced.
     */
    private HashMap<Integer,TextView> textViews;
    /**
     * Position-to-holder index used by updateTime; getView keeps each holder mapped from at most
     * one position, the one it was last bound to.
     */
    private HashMap<Integer,ImageItemHolder> imageItemHolder;
    private MyOrderCallBack callBack;

    public UserHundleListAdapter(Context context, List<JsonMap<String, Object>> data,
                                 int  resource, String[] from, int[] to, int defaultImgResource, BitmapUtils bitmapUtils, BitmapUtils bitmapUtilsAvatar, MyOrderCallBack callBack) {
        super(context, data, resource, from, to, defaultImgResource, bitmapUtils);
        this.data=data;
        this.context=context;
        bitmap=bitmapUtils;
        this.callBack = callBack;
        this.bitmapUtilsAvatar=bitmapUtilsAvatar;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        textViews =new HashMap<>();
        imageItemHolder = new HashMap<>();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageItemHolder holder;
        // A new row is inflated and injected only once, and its holder is kept in the view tag so
        // recycled rows skip the inflate and the view lookups.
        if (convertView == null) {
            holder = new ImageItemHolder();
            convertView = mInflater.inflate(R.layout.item_user_hundle_list, null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageItemHolder) convertView.getTag();
        }
        // A value of the form dateTtime is cut to the text before the first T; an empty value is
        // left as it is.
        String CreateTime=data.get(position).getStringNoNull("CreateTime");
        if (CreateTime!=null&&CreateTime.length()!=0){
            CreateTime=CreateTime.split("T")[0];
        }
        String count=data.get(position).getStringNoNull("GoodsCount");
        String price="￥"+ StringUtil.getFormatMoney(data.get(position).getStringNoNull("TotalAmount"));
        String Amount=String.format(context.getString(R.string.u_o_l_tv_product_number),count);
        // The record's ImagePath is appended to a fixed image host prefix.
        String imgurl="http://image.store.example/"+data.get(position).getStringNoNull("ImagePath");
        String goodsName = data.get(position).getStringNoNull("GoodsName", "");
        holder.tv_time.setText(CreateTime);
        if (!textViews.containsKey(position)){
            textViews.put(position,holder.the_countdown_to_pay_channels);
        }
        // A recycled holder may still be mapped from the position it showed before; removing that
        // entry first stops updateTime for the old position from writing into a row that now shows
        // another order.
        imageItemHolder.values().remove(holder);
        imageItemHolder.put(position,holder);

        // Both an empty name and the literal text null are shown as blank.
        if ("null".equals(goodsName)||"".equals(goodsName)){
            holder.item_o_l_product_name.setText("");
        }else {
            holder.item_o_l_product_name.setText(data.get(position).getStringNoNull("GoodsName", ""));
        }
        final int OrderStatus = data.get(position).getInt("OrderStatus", 0);
        // The identity notice shows whenever IsIdentityComplete is false.
        if (!data.get(position).getBoolean("IsIdentityComplete")) {
            holder.tv_card_isfull.setVisibility(View.VISIBLE);
        } else {
            holder.tv_card_isfull.setVisibility(View.GONE);
        }
        // PayStatus 2 marks an unpaid order, which gets the pay button and a countdown, except
        // status 5, which is shown as canceled with no pay button; updateTime runs here because
        // the holder is already registered for this position.
        if(data.get(position).getStringNoNull("PayStatus").equals("2")){
            holder.tv_ispay.setText(context.getString(R.string.u_o_l_no_pay_order));
            holder.tv_red_botton.setVisibility(View.VISIBLE);
            updateTime(position);
            if(OrderStatus == 5){
                holder.tv_red_botton.setVisibility(View.GONE);
                holder.tv_ispay.setText(context.getString(R.string.u_o_l_tv_orders_was_canceled));

            }
        }else{
            holder.tv_ispay.setText(context.getString(R.string.u_o_l_paied_order));
            holder.tv_red_botton.setVisibility(View.GONE);
            holder.the_countdown_to_pay_channels.setVisibility(View.GONE);
        }
        holder.tv_product_money.setText(price);

        // The cancel button is offered only for status 1.
        if(OrderStatus == 1){

            holder.tv_grey_cancel.setVisibility(View.VISIBLE);

        }else{
            holder.tv_grey_cancel.setVisibility(View.GONE);
        }
        final String TrackingNumber = data.get(position).getStringNoNull("TrackingNumber");
        // The logistics button appears only when there is a non-empty tracking number.
        if(TrackingNumber!=null&&!TrackingNumber.equals("")){
            holder.tv_grey_logistics.setVisibility(View.VISIBLE);
        }else{
            holder.tv_grey_logistics.setVisibility(View.GONE);
        }
        setImageUrl(holder.product_img,imgurl,bitmapUtilsAvatar);
        // Listeners are set again on every bind so a recycled row reports its current position;
        // the type is 1 for pay, 2 for logistics and 3 for cancel, and the record is fetched from
        // data when the click happens.
        holder.tv_red_botton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.click(data.get(position),position,1);
            }
        });
        holder.tv_grey_logistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.click(data.get(position),position,2);
                // Besides notifying the callback, logistics opens LogisticsActivity with the
                // tracking number under the extra key trackingnumber.
                Intent intent = new Intent(context, LogisticsActivity.class);
                intent.putExtra("trackingnumber",TrackingNumber);
                context.startActivity(intent);
            }
        });
        holder.tv_grey_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.click(data.get(position),position,3);

            }
        });
        return convertView;
    }

    /**
     * Sets the countdown and cancel visibility for position i from OrderStatus: status 5 hides
     * both, status 6 hides only the countdown, and any other status computes the remaining time
     * from CreateTime and PayExpireTime through StringUtil. Any exception, including one from
     * having no holder registered for i, is caught and printed, which leaves the row unchanged.
     */
    public void updateTime(int i) {
        try {
            if (i < data.size()&&data!=null) {
                ImageItemHolder holder=imageItemHolder.get(i);
                int OrderStatus=data.get(i).getInt("OrderStatus",0);
                if(OrderStatus==5){
                    isGone(holder);
                }else if(OrderStatus==6){
                    holder.the_countdown_to_pay_channels.setVisibility(View.GONE);
                }else{
                    String createTime= data.get(i).getStringNoNull("CreateTime");
                    long countDown= StringUtil.longCountDown(createTime,data.get(i).getStringNoNull("PayExpireTime"));
                    String timer_str = StringUtil.getTheCountdownToPayChannels(createTime,countDown);
                    // An empty result hides the countdown, the result 0 hides both the countdown
                    // and the cancel button, and any other result is shown, with its text written
                    // only while PayStatus is still 2.
                    if ("".equals(timer_str)){
                        holder.the_countdown_to_pay_channels.setVisibility(View.GONE);
                    }else{
                        if ("0".equals(timer_str)){
                            isGone(holder);
                        }else{
                            holder.the_countdown_to_pay_channels.setVisibility(View.VISIBLE);
                            if(data.get(i).getStringNoNull("PayStatus").equals("2")){

                                holder.the_countdown_to_pay_channels.setText(context.getString(R.string.shut_down_and_distance_to_pay_channels)+timer_str);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides one row's cancel button and countdown label together.
     */
    public void isGone(ImageItemHolder holder){
        holder.tv_grey_cancel.setVisibility(View.GONE);
        holder.the_countdown_to_pay_channels.setVisibility(View.GONE);
    }
    /**
     * Views of one row, filled by ViewUtils.inject from the ViewInject ids.
     */
    public class ImageItemHolder {
        @ViewInject(R.id.item_o_l_time)
        private TextView tv_time;
        @ViewInject(R.id.item_o_l_card_isfull)
        private TextView tv_card_isfull;
        @ViewInject(R.id.item_o_l_product_name)
        private TextView item_o_l_product_name;
        @ViewInject(R.id.item_o_l_tv_grey_botton2)
        private TextView tv_grey_cancel;
        @ViewInject(R.id.item_o_l_tv_grey_botton)
        private TextView tv_grey_logistics;
        @ViewInject(R.id.item_o_l_tv_red_botton)
        private TextView tv_red_botton;
        @ViewInject(R.id.item_o_l_ispay)
        private TextView tv_ispay;
        @ViewInject(R.id.item_o_l_tv_product_money)
        private TextView tv_product_money;
        @ViewInject(R.id.item_o_l_product_img)
        private ImageView product_img;
        @ViewInject(R.id.the_countdown_to_pay_channels)
        private TextView the_countdown_to_pay_channels;
    }
    /**
     * Receives button clicks with the row's record, its position and a type of 1, 2 or 3.
     */
    public interface MyOrderCallBack {
        void click(JsonMap<String,Object> map, int position, int type);
    }
}

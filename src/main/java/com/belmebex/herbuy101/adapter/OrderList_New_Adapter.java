/*
 * Standalone BaseAdapter for the order list. Each row shows the creation date, goods name, goods
 * count, total amount, status text and a rounded product picture. It also shows action buttons
 * whose visibility is decided by PayStatus, then OrderStatus, then OrderType, with later checks
 * able to override earlier ones. Every bind first resets all actions to GONE and the logistics
 * margins to zero, so a recycled row carries nothing over from its previous order. Cancel, pay and
 * confirm-receipt taps go to OrderListCallBack with the row's record, while the logistics tap
 * opens LogisticsActivity directly with the tracking number.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.RoundedTransformation;
import com.belmebex.herbuy101.activity.LogisticsActivity;
import com.belmebex.herbuy101.interfaceutil.OrderListCallBack;
import com.belmebex.herbuy101.util.DensityUtil;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

import telromex.util.used.json.JsonMap;

public class OrderList_New_Adapter extends BaseAdapter {
    /**
     * Read at bind time and again inside click handlers, so a handler sees whatever record
     * occupies its position when tapped.
     */
    private List<JsonMap<String, Object>> mListData;
    private Context mContext;
    private OrderListCallBack morderClickCallBack;

    public OrderList_New_Adapter(Context context, List<JsonMap<String, Object>> data, OrderListCallBack orderClickCallBack) {
        this.mListData = data;
        this.mContext = context;
        this.morderClickCallBack = orderClickCallBack;
    }

    @Override
    public int getCount() {
        // Null or empty data yields zero rows.
        if(mListData!= null && mListData.size()!= 0){
            return mListData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than identifying an
        // order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up once, when orderlist_new_item is inflated, and the holder is reused
        // through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.orderlist_new_item, null);
            holder.tvtime = (TextView) convertView.findViewById(R.id.tvtime);
            holder.productdescriptioin = (TextView) convertView.findViewById(R.id.productdescriptioin);
            holder.orderstatus = (TextView) convertView.findViewById(R.id.orderstatus);
            holder.productnum = (TextView) convertView.findViewById(R.id.productnum);
            holder.ordertotalprice = (TextView) convertView.findViewById(R.id.ordertotalprice);
            holder.paystatus = (TextView) convertView.findViewById(R.id.paystatus);
            holder.ordercancel = (TextView) convertView.findViewById(R.id.ordercancel);
            holder.gopay = (TextView) convertView.findViewById(R.id.gopay);
            holder.logistic = (TextView) convertView.findViewById(R.id.logistic);
            holder.sureget = (TextView) convertView.findViewById(R.id.sureget);
            holder.tv_ordertype = (TextView) convertView.findViewById(R.id.tv_ordertype);
            holder.productpic = (ImageView) convertView.findViewById(R.id.productpic);
            holder.rlordertype = (RelativeLayout) convertView.findViewById(R.id.rlordertype);
            holder.tv_operatororder = (TextView) convertView.findViewById(R.id.tv_operatororder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String time = mListData.get(position).getStringNoNull("CreateTime");
        String CreateTime="";
        // Keeps the date part before the first T, e.g. YYYY-MM-DDThh:mm:ss becomes YYYY-MM-DD; an
        // empty time leaves an empty string.
        if (time!= null && time.length()!= 0) {
            CreateTime = time.split("T")[0];
        }
        String PayStatus = mListData.get(position).getStringNoNull("PayStatus");
        int  OrderType = mListData.get(position).getInt("OrderType");
        int  OrderStatus = mListData.get(position).getInt("OrderStatus");
        String paystatusStr = mListData.get(position).getStr("PayStatusStr");
        final String TrackingNumber = mListData.get(position).getStringNoNull("TrackingNumber");
        // Every conditional view is reset before the status checks; a recycled row would otherwise
        // keep buttons, notes, the type bar or the 20-pixel logistics margin from an earlier
        // order.
        holder.paystatus.setText("");
        holder.ordercancel.setVisibility(View.GONE);
        holder.gopay.setVisibility(View.GONE);
        holder.sureget.setVisibility(View.GONE);
        holder.logistic.setVisibility(View.GONE);
        holder.tv_operatororder.setVisibility(View.GONE);
        holder.rlordertype.setVisibility(View.GONE);
        ((RelativeLayout.LayoutParams) holder.logistic.getLayoutParams()).setMargins(0, 0, 0, 0);

        // PayStatus 1 and 4 only set the status text; 2 also shows the pay button; 5 sets the text
        // and shows a fixed refund-in-progress note. Any other value leaves the status text empty.
        if ("1".equals(PayStatus)) {
            holder.paystatus.setText(paystatusStr);
            holder.gopay.setVisibility(View.GONE);
        } else if ("2".equals(PayStatus)) {
            holder.paystatus.setText(paystatusStr);
            holder.gopay.setVisibility(View.VISIBLE);
        } else if ("5".equals(PayStatus)) {
            holder.paystatus.setText(paystatusStr);
            holder.ordercancel.setVisibility(View.GONE);
            holder.gopay.setVisibility(View.GONE);
            holder.sureget.setVisibility(View.GONE);
            holder.logistic.setVisibility(View.GONE);
            holder.tv_operatororder.setVisibility(View.VISIBLE);
            holder.tv_operatororder.setText("退款正在处理");
        }else if ("4".equals(PayStatus)) {
            holder.paystatus.setText(paystatusStr);
        }
        // Runs after PayStatus and can override it. Status 1 shows cancel, and 4 shows confirm
        // receipt plus logistics when a tracking number exists. Status 5 hides every action,
        // including pay. Statuses 6 and 12 hide cancel and confirm and show logistics when a
        // tracking number exists.
        if(OrderStatus == 1){
            holder.ordercancel.setVisibility(View.VISIBLE);
            holder.logistic.setVisibility(View.GONE);
            holder.sureget.setVisibility(View.GONE);
        }else if(OrderStatus == 4){
            holder.ordercancel.setVisibility(View.GONE);
            holder.sureget.setVisibility(View.VISIBLE);
            if(TrackingNumber.isEmpty()){
                holder.logistic.setVisibility(View.GONE);
            }else {
                holder.logistic.setVisibility(View.VISIBLE);
            }
        } else if(OrderStatus == 5) {
            holder.ordercancel.setVisibility(View.GONE);
            holder.gopay.setVisibility(View.GONE);
            holder.sureget.setVisibility(View.GONE);
            holder.logistic.setVisibility(View.GONE);
        }else if(OrderStatus == 6){
            holder.ordercancel.setVisibility(View.GONE);
            holder.sureget.setVisibility(View.GONE);
            if(TrackingNumber.isEmpty()){
                holder.logistic.setVisibility(View.GONE);
            }else {
                // Within this branch sureget is already GONE, so the 20-pixel right margin applies
                // whenever pay is hidden. The new params carry only the size and that margin,
                // without any RelativeLayout rules.
                if(holder.gopay.getVisibility() == View.GONE&&holder.sureget.getVisibility() == View.GONE){
                    RelativeLayout.LayoutParams pararms = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    pararms.setMargins(0,0,20,0);
                    holder.logistic.setLayoutParams(pararms);
                }
                holder.logistic.setVisibility(View.VISIBLE);
            }
        }else if(OrderStatus ==12){
            holder.ordercancel.setVisibility(View.GONE);
            holder.sureget.setVisibility(View.GONE);
            if(TrackingNumber.isEmpty()){
                holder.logistic.setVisibility(View.GONE);
                holder.tv_operatororder.setVisibility(View.VISIBLE);
                holder.tv_operatororder.setText("订单正在处理");
            }else {
                if(holder.gopay.getVisibility() == View.GONE&&holder.sureget.getVisibility() == View.GONE) {
                    RelativeLayout.LayoutParams pararms = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    pararms.setMargins(0,0,20,0);
                    holder.logistic.setLayoutParams(pararms);
                }
                holder.logistic.setVisibility(View.VISIBLE);
                holder.tv_operatororder.setVisibility(View.GONE);
            }
        }
        // OrderType 30 shows the type bar with a fixed group-order label; 1 or any other value
        // leaves it hidden, as set by the reset.
        if(OrderType==1){
            holder.rlordertype.setVisibility(View.GONE);
        }else if(OrderType==30) {
            holder.rlordertype.setVisibility(View.VISIBLE);
            holder.tv_ordertype.setText("抱团订单");
        }
        // "#.00" always prints two decimals and drops a zero integer part, so 199.5 shows 199.50
        // and 0.5 shows .50.
        DecimalFormat format=new DecimalFormat("#.00");
        holder.tvtime.setText(CreateTime);
        holder.productdescriptioin.setText(mListData.get(position).getStringNoNull("GoodsName"));
        // Wraps GoodsCount in a fixed sentence, e.g. a count of 3 reads as an order containing 3
        // items.
        holder.productnum.setText("订单共包含" + mListData.get(position).getStringNoNull("GoodsCount") + "件商品");
        holder.ordertotalprice.setText("订单总额:￥" + format.format(mListData.get(position).getDouble("TotalAmount")));
        holder.orderstatus.setText(mListData.get(position).getStringNoNull("OrderStatusStr"));
        // Loads the fixed host prefix plus ImagePath and rounds it with RoundedTransformation,
        // given 24 and 8 converted through DensityUtil.pxTodip.
        Picasso.with(mContext).
                load("http://image.jmall.belmebex.cn/" + mListData.get(position).getStringNoNull("ImagePath"))
                .transform(new RoundedTransformation(24, DensityUtil.pxTodip(mContext, 8)))
                .into(holder.productpic);
        // Each bind replaces the listeners. Cancel is reported through onAddClick with the record
        // read at click time.
        holder.ordercancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morderClickCallBack.onAddClick(mListData.get(position));
            }
        });
        holder.gopay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morderClickCallBack.GoPay(mListData.get(position));
            }
        });

        // Uses the TrackingNumber captured at bind time, whereas the other handlers re-read
        // mListData when clicked.
        holder.logistic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Intent intent = new Intent(mContext, LogisticsActivity.class);
                intent.putExtra("trackingnumber",TrackingNumber);
                mContext.startActivity(intent);
            }
        });

        holder.sureget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morderClickCallBack.SureProduct(mListData.get(position));
            }
        });
        return convertView;

    }

    /**
     * Holds the views found by id at inflation so that recycled rows skip the lookups.
     */
    class ViewHolder {
        TextView tvtime, productdescriptioin, orderstatus, productnum, ordertotalprice, paystatus, ordercancel, gopay, logistic, sureget,tv_ordertype,tv_operatororder;
        ImageView productpic;
        RelativeLayout rlordertype;
    }
}

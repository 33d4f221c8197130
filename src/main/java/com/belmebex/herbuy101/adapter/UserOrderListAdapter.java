/*
 * Binds one order record to each row and wires the row's three buttons to a callback supplied by
 * the caller; it adds a product-count label and an order-type label and has no payment countdown.
 * The base adapter produces the row view. On every call a new holder is then injected into that
 * view, and the record's fields set the texts and choose which labels and buttons show. Click
 * listeners read the record from the shared data list when clicked, using the position captured at
 * bind time.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.content.Intent;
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

import java.util.List;

import telromex.util.used.json.JsonMap;

public class UserOrderListAdapter extends SimpleTelromexImgAdapter {
	private List<JsonMap<String, Object>>data;
	BitmapUtils bitmap,bitmapUtilsAvatar;
	private Context context;
	private MyOrderCallBack callBack;

	public UserOrderListAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to, int defaultImgResource, BitmapUtils bitmapUtils, BitmapUtils bitmapUtilsAvatar, MyOrderCallBack callBack) {
		super(context, data, resource, from, to, defaultImgResource, bitmapUtils);
		this.data=data;
		this.context=context;
		bitmap=bitmapUtils;
		this.callBack = callBack;
		this.bitmapUtilsAvatar=bitmapUtilsAvatar;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A holder is created and injected on every bind instead of being cached in the view tag,
		// so each call repeats the view lookups.
		ImageItemHolder holder=new ImageItemHolder();
		View view=super.getView(position,convertView, parent);
		ViewUtils.inject(holder,view);
		String CreateTime=data.get(position).getStringNoNull("CreateTime");
		// Keeps only the text before the first T of a dateTtime value.
		if (CreateTime!=null&&CreateTime.length()!=0){
			CreateTime=CreateTime.split("T")[0];
		}
		String count=data.get(position).getStringNoNull("GoodsCount");
		String price="￥"+StringUtil.getFormatMoney(data.get(position).getStringNoNull("TotalAmount"));
		String Amount=String.format(context.getString(R.string.u_o_l_tv_product_number),count);
		// ImagePath is appended to a fixed image host prefix and loaded with the avatar
		// BitmapUtils.
		String imgurl="http://image.store.example/"+data.get(position).getStringNoNull("ImagePath");
		holder.tv_time.setText(CreateTime);
		String goodsName = data.get(position).getStringNoNull("GoodsName", "");
		// Only an empty name or the literal text null is written here, as blank; any other name is
		// not set here.
		if ("null".equals(goodsName)||"".equals(goodsName)){
			holder.item_o_l_product_name.setText("");
		}
		final int OrderStatus = data.get(position).getInt("OrderStatus", 0);
		if (!data.get(position).getBoolean("IsIdentityComplete")) {
			holder.tv_card_isfull.setVisibility(View.VISIBLE);
		} else {
			holder.tv_card_isfull.setVisibility(View.GONE);
		}
		// PayStatus 2 shows as unpaid with the pay button, and any other value shows as paid; in
		// both branches status 5 switches the label to canceled and hides the pay button.
		if(data.get(position).getStringNoNull("PayStatus").equals("2")){
			holder.tv_ispay.setText(context.getString(R.string.u_o_l_no_pay_order));
			holder.tv_red_botton.setVisibility(View.VISIBLE);
			if(OrderStatus == 5){
				holder.tv_red_botton.setVisibility(View.GONE);
				holder.tv_ispay.setText(context.getString(R.string.u_o_l_tv_orders_was_canceled));

			}
		}else{
			holder.tv_ispay.setText(context.getString(R.string.u_o_l_paied_order));
			holder.tv_red_botton.setVisibility(View.GONE);
			if(OrderStatus == 5){
				holder.tv_red_botton.setVisibility(View.GONE);
				holder.tv_ispay.setText(context.getString(R.string.u_o_l_tv_orders_was_canceled));

			}
		}
		holder.tv_product_number.setText(Amount);
		holder.tv_product_money.setText(price);
		// OrderType 1 hides the hunder label, and any other type shows it.
		if(data.get(position).getInt("OrderType")==1){
			holder.item_o_l_tv_product_hunder.setVisibility(View.GONE);
		}else{
			holder.item_o_l_tv_product_hunder.setVisibility(View.VISIBLE);
		}
		// Cancel is offered for status 1 or 3.
		if(OrderStatus == 1||OrderStatus==3){

			holder.tv_grey_cancel.setVisibility(View.VISIBLE);

		}else{
			holder.tv_grey_cancel.setVisibility(View.GONE);
		}
		final String TrackingNumber = data.get(position).getStringNoNull("TrackingNumber");
		if(TrackingNumber!=null&&!TrackingNumber.equals("")){
			holder.tv_grey_logistics.setVisibility(View.VISIBLE);
		}else{
			holder.tv_grey_logistics.setVisibility(View.GONE);
		}
		setImageUrl(holder.product_img,imgurl,bitmapUtilsAvatar);
		// Callback types are 1 for pay, 2 for logistics and 3 for cancel; logistics also starts
		// LogisticsActivity with the tracking number as the extra trackingnumber.
		holder.tv_red_botton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callBack.click(data.get(position),position,1);
			}
		});
		holder.tv_grey_logistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callBack.click(data.get(position),position,2);
				Intent intent = new Intent(context, LogisticsActivity.class);
				intent.putExtra("trackingnumber",TrackingNumber);
				context.startActivity(intent);
			}
		});
		holder.tv_grey_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callBack.click(data.get(position),position,3);

			}
		});
		return view;
	}

	/**
	 * Views of one row, injected by id on every bind.
	 */
	private class ImageItemHolder {
		@ViewInject(R.id.item_o_l_time)
		private TextView tv_time;
		@ViewInject(R.id.item_o_l_tv_product_number)
		private TextView tv_product_number;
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
		@ViewInject(R.id.item_o_l_tv_product_hunder)
		private TextView item_o_l_tv_product_hunder;
	}

	/**
	 * Receives button clicks with the row's record, its position and a type of 1, 2 or 3.
	 */
	public interface MyOrderCallBack {
		void click(JsonMap<String,Object> map, int position, int type);
	}
}

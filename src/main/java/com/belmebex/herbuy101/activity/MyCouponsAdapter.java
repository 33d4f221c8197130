/*
 * Binds coupon rows on top of SimpleTelromexImgAdapter's own binding, then restyles each row by
 * expiry and use. getView lets the parent fill the row. It then reads Description, StartTime,
 * EndTime and OrderInfoId from the item at that position. It uses haveExpiredData to choose
 * colours and whether the expired label shows.
 */
package com.belmebex.herbuy101.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.adapter.SimpleTelromexImgAdapter;
import com.belmebex.herbuy101.util.StringUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import telromex.util.used.json.JsonMap;

class MyCouponsAdapter extends SimpleTelromexImgAdapter {

	private List<JsonMap<String, Object>> data;
	private Context context;

	public List<JsonMap<String, Object>> getData() {
		return data;
	}

	public void setData(List<JsonMap<String, Object>> data) {
		this.data = data;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public MyCouponsAdapter(Context context, List<JsonMap<String, Object>> data,
			int resource, String[] from, int[] to, int defaultImgResource,
			BitmapUtils bitmapUtils) {
		super(context, data, resource, from, to, defaultImgResource, bitmapUtils);
		this.data = data;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView xianzhi = (TextView) view.findViewById(R.id.xianzhi);// 优惠券限制
		TextView coupons_service_life_date = (TextView) view.findViewById(R.id.coupons_service_life_date);// 优惠券有效期
		TextView have_expired = (TextView) view.findViewById(R.id.have_expired);// 是否已过期，当前使用
		TextView content_xianshi_text_size = (TextView) view.findViewById(R.id.content_xianshi_text_size);
		TextView coupons_qian = (TextView) view.findViewById(R.id.coupons_qian);
		
		
		String description = data.get(position).getString("Description", "");
		String OrderInfoId = data.get(position).getString("OrderInfoId", "");
		System.out.println(OrderInfoId);
		// The service may send the literal text "null"; it is shown as an empty restriction line.
		if ("null".equals(description)) {
			description = "";
		}
		xianzhi.setText(description);
		String StartTime = data.get(position).getString("StartTime", "");
		String EndTime = data.get(position).getString("EndTime", "");
		// A positive remaining time counts as still valid: the expired label is hidden and both
		// amount texts use the coupon colour. Zero or negative shows the label and switches the
		// texts to the expired colour.
		if (haveExpiredData(EndTime) > 0) {
			have_expired.setVisibility(View.GONE);
			content_xianshi_text_size.setTextColor(context.getResources().getColor(R.color.coupons_qian));
			coupons_qian.setTextColor(context.getResources().getColor(R.color.coupons_qian));
		} else {
			have_expired.setVisibility(View.VISIBLE);
			content_xianshi_text_size.setTextColor(context.getResources().getColor(R.color.expired_color));
			coupons_qian.setTextColor(context.getResources().getColor(R.color.expired_color));
		}
		coupons_service_life_date.setText(StringUtil.stringManipulation(StartTime, EndTime));
		// Runs after the expiry branch, so a coupon with an order always ends up shown as used and
		// overrides the valid styling. Only the literal "null" OrderInfoId counts as unused.
		if (!OrderInfoId.equals("null")) {
			have_expired.setVisibility(View.VISIBLE);
			have_expired.setText("已使用");
			content_xianshi_text_size.setTextColor(context.getResources().getColor(R.color.expired_color));
			coupons_qian.setTextColor(context.getResources().getColor(R.color.expired_color));
		}
		return view;
	}
	
	/**
	 * Returns the parsed end time minus StringUtil.getNow(). The 'T' between date and time is
	 * replaced by a space before StringUtil.getMillis parses it, and a result above zero means the
	 * coupon has not yet expired.
	 */
	public long haveExpiredData(String datetime) {
		String end=datetime;
		end=end.replace("T", " ");
        long endT=StringUtil.getMillis(end);
        long now=StringUtil.getNow();
		return (endT-now);
	}
}

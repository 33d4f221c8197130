/*
 * Origin picker adapter: each row is a TextView with an origin name, coloured red when its id
 * equals the id chosen at construction. Taps are passed to ClickCallBack with the position and
 * origin id.
 */
package com.belmebex.herbuy101.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.bean.OriginGetListBean;

import java.util.List;

/**
 * 台湾时尚的地区选择，选中的地区标红
 */
public class TaiWanFashionTabsAdapter extends BaseAdapter {
	private Activity activity;
	private List<OriginGetListBean> list;
	/**
	 * Fixed at construction and has no setter, so moving the highlight needs a new adapter.
	 */
	private int selectedOriginId;
	private ClickCallBack clickCallBack;

	public TaiWanFashionTabsAdapter(Activity activity, List<OriginGetListBean> list, int selectedOriginId,
			ClickCallBack clickCallBack) {
		this.activity = activity;
		this.list = list;
		this.selectedOriginId = selectedOriginId;
		this.clickCallBack = clickCallBack;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.fashion_area_item, parent, false);
		}
		// The root of fashion_area_item must itself be a TextView for this cast to work.
		TextView tv = (TextView) convertView;
		final OriginGetListBean bean = list.get(position);
		tv.setText(bean.getOriginName());
		tv.setTextColor(activity.getResources().getColor(
				bean.getOriginId() == selectedOriginId ? R.color.speed_dial_red : R.color.speed_dial_black));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter does not change the selection itself; the callback decides what
				// happens.
				clickCallBack.itemClick(position, bean.getOriginId());
			}
		});
		return tv;
	}

	/**
	 * 点击地区时回调，参数为位置和地区id
	 */
	public interface ClickCallBack {
		void itemClick(int position, int originId);
	}
}

/*
 * Feeds a carousel of advertising images. When looping is on it reports Integer.MAX_VALUE rows and
 * maps every position back onto the real list with a modulo, so the pager can keep scrolling.
 * Binding is left to SimpleTelromexImgAdapter.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import telromex.util.used.json.JsonMap;

/**
 * 轮播图片 适配器
 */
public class IndexAdvertisingAdapter extends SimpleTelromexImgAdapter {

	private List<JsonMap<String,Object>> data;
	//大于0或没有广告时按实际条数显示,否则无限轮播
	private int check; 
	public IndexAdvertisingAdapter(Context context, List<JsonMap<String, Object>> data, int resource,
			String[] from, int[] to, int defaultImgResource, BitmapUtils bitmapUtils) {
		super(context, data, resource, from, to, defaultImgResource,bitmapUtils);
		this.data=data;
	}
	
	public IndexAdvertisingAdapter(Context context, List<JsonMap<String, Object>> data, int resource,
			String[] from, int[] to, int defaultImgResource, BitmapUtils bitmapUtils,int check) {
		super(context, data, resource, from, to, defaultImgResource,bitmapUtils);
		this.data=data;
		this.check=check;
	}

	@Override
	public int getCount() {
		// For example, 3 ads with check 0 report Integer.MAX_VALUE rows, while with check 1 they
		// report 3.
		return (check>0 || data.size()==0) ? data.size() : Integer.MAX_VALUE;
	}
	
	
	@Override
	public Object getItem(int position) {
		// Position 7 over 3 ads maps to 7 % 3 = 1; an empty list uses 1 as the divisor so the
		// modulo never divides by zero.
		return data.get(position % (data.size()==0 ? 1 : data.size()));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Passes the wrapped index, so the base adapter only sees positions inside the list.
		return super.getView(position % (data.size()==0 ? 1 : data.size()), convertView, parent);
	}

}

/*
 * Abstract list-adapter base over a list of HashMap rows. Subclasses fill mData and supply
 * getView, while count and item come from here and the position serves as the id.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 适配器基类：数据为HashMap列表
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected Context context;
	protected List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Stays null when the one-argument constructor is used.
	 */
	private BitmapUtils bitmapUtils;

	public MyBaseAdapter(Context context) {
		this.context = context;
	}

	public MyBaseAdapter(Context context, BitmapUtils bitmapUtils) {
		this.context = context;
		this.bitmapUtils = bitmapUtils;
	}

	public BitmapUtils getbitmapUtils() {
		return bitmapUtils;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

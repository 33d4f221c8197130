/*
 * SimpleAdapter-style binder: getView walks the from/to pairs and puts each value into its view. A
 * TextView gets it as text; an ImageView gets it as an image through setImageUrl and BitmapUtils.
 * The seven-argument constructor supplies the layout and mapping that getView needs, while the
 * three-argument one sets only data, context, inflater and image loader.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import telromex.util.used.json.JsonMap;

/**
 * 类似SimpleAdapter的适配器：把data中from的值绑定到to的控件，TextView显示文字，ImageView加载图片
 */
public class SimpleTelromexImgAdapter extends BaseAdapter {

	protected List<JsonMap<String, Object>> mData;
	protected LayoutInflater mInflater;
	protected Context context;
	protected DisplayImageOptions options;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private int mDefaultImgResource;
	private BitmapUtils mBitmapUtils;

	public SimpleTelromexImgAdapter(Context context, List<JsonMap<String, Object>> data, int resource,
			String[] from, int[] to, int defaultImgResource, BitmapUtils bitmapUtils) {
		this(context, data, bitmapUtils);
		mResource = resource;
		mFrom = from;
		mTo = to;
		mDefaultImgResource = defaultImgResource;
		options = new DisplayImageOptions.Builder()
				.showStubImage(defaultImgResource)
				.showImageForEmptyUri(defaultImgResource)
				.showImageOnFail(defaultImgResource)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public SimpleTelromexImgAdapter(Context context, List<JsonMap<String, Object>> data, BitmapUtils bitmapUtils) {
		this.context = context;
		this.mData = data;
		// ImGoingToAttemptFragment 传入的加载器为 null，此时用默认加载器
		this.mBitmapUtils = bitmapUtils != null ? bitmapUtils : new BitmapUtils(context);
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null data list reads as empty.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are rebound in place, so every mapped view is overwritten on each call.
		View view = convertView == null ? mInflater.inflate(mResource, parent, false) : convertView;
		JsonMap<String, Object> item = mData.get(position);
		// Pairs stop at the shorter array: with three keys and two view ids, only two are bound.
		for (int i = 0; i < mTo.length && i < mFrom.length; i++) {
			View v = view.findViewById(mTo[i]);
			// Subclasses such as Button count as TextView; views of any other type, and ids that
			// are not found, are skipped.
			if (v instanceof TextView) {
				((TextView) v).setText(item.getStringNoNull(mFrom[i]));
			} else if (v instanceof ImageView) {
				setImageUrl((ImageView) v, item.getStringNoNull(mFrom[i]), mBitmapUtils);
			}
		}
		return view;
	}

	/**
	 * 加载图片，加载中显示默认图片
	 */
	public void setImageUrl(ImageView imageView, String url, BitmapUtils bitmapUtils) {
		if (mDefaultImgResource != 0) {
			// Resetting to the placeholder first keeps a recycled ImageView from showing its
			// previous picture while loading; a value of 0 means no placeholder.
			imageView.setImageResource(mDefaultImgResource);
		}
		bitmapUtils.display(imageView, url, new CustomBitmapLoadCallBack());
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {// 画圆角
		return CollectionAdapter.getRoundedCornerBitmap(bitmap);
	}

	public static class CustomBitmapLoadCallBack extends com.belmebex.herbuy101.util.CustomBitmapLoadCallBack {
	}
}

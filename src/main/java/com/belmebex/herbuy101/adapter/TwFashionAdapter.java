/*
 * Supplies a ListView with article rows, each showing a title and a thumbnail loaded through the
 * shared ImageLoader singleton. Rows are inflated once and reused through convertView. Every
 * getView call rebinds the title and, when the entry has an image path, starts an asynchronous
 * image load into the row's icon.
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

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.bean.ArticleLlist;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 时尚资讯的文章列表（FashionTabActivity的一页）
 */
public class TwFashionAdapter extends BaseAdapter {
	private int position; // 所在分类页
	private List<ArticleLlist.ListEntry> list;
	private LayoutInflater mInflater;
	/**
	 * All rows share one options object. The same placeholder drawable is shown while loading, for
	 * an empty URI and on failure, images are cached in memory and on disk, and RGB_565 uses 2
	 * bytes per pixel instead of 4.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.fashion_item_default)
			.showImageForEmptyUri(R.drawable.fashion_item_default)
			.showImageOnFail(R.drawable.fashion_item_default)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public TwFashionAdapter(int position, List<ArticleLlist.ListEntry> list, Context context) {
		this.position = position;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives.
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list hands over no recycled one; passing parent with
		// false applies its layout params without attaching the row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.taiwan_fashion_item, parent, false);
		}
		ArticleLlist.ListEntry entry = list.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(entry.Title);
		if (entry.ImagePath != null) {
			// The full image URL is the fixed image host prefix followed by the entry's relative
			// path.
			ImageLoader.getInstance().displayImage("http://image.shop.example/" + entry.ImagePath,
					(ImageView) convertView.findViewById(R.id.icon), options);
		}
		return convertView;
	}
}

/*
 * Lists the subcategories of one category, followed by one extra closing cell that shows the
 * category's own name. The constructor reads the subcategory list once and fixes the count: one
 * row per subcategory plus the closing cell, or no rows at all when there are no subcategories.
 * getItem and getView use the same split: indices below the subcategory count map to
 * subcategories, and the last index maps to the parent bean. Icons load through ImageLoader with
 * one shared options object.
 */
package com.belmebex.herbuy101.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.bean.CategoryGetAllBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ClassifyListIntoAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater mInflater;
	private CategoryGetAllBean bean;
	/**
	 * Subcategory count plus one, e.g. 4 subcategories give 5. It is 0 when the list is null or
	 * empty.
	 */
	private  int totalItem; //项目总数
	private final List<CategoryGetAllBean.SubCategoryListBean> subList; //子项目数据列表
	/**
	 * The same default icon covers loading, empty URIs and failures. RGB_565 uses two bytes per
	 * pixel instead of the four of ARGB_8888.
	 */
	private DisplayImageOptions options =new DisplayImageOptions.Builder()  
	.showStubImage(R.drawable.classify_item_default)          // 设置图片下载期间显示的图片
	.showImageForEmptyUri(R.drawable.classify_item_default)  // 设置图片Uri为空或是错误的时候显示的图片
	.showImageOnFail(R.drawable.classify_item_default)       // 设置图片加载或解码过程中发生错误显示的图片	
	.cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
	.cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
	.bitmapConfig(Bitmap.Config.RGB_565)  
	.build();  
	
	public ClassifyListIntoAdapter(Activity activity, CategoryGetAllBean bean) {
		this.activity = activity;
		this.bean = bean;
		subList =bean.getSubCategoryList();
		if (subList != null && subList.size() != 0) {
			totalItem = subList.size() + 1;
		} else {
			totalItem = 0;
		}
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {

		return totalItem;
	}

	@Override
	public Object getItem(int i) {
		// With 3 subcategories, i = 0..2 return a subcategory and i = 3, the closing cell, returns
		// the parent bean.
		if (subList.size() > i) {
			return subList.get(i);
		}
		return bean;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {

		ViewHolder holder = null;
		// Rows are recycled: a new view gets a holder stored in its tag, and a reused view hands
		// its holder back.
		if (view == null) {
			view = mInflater.inflate(R.layout.classify_list_item, viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
			// Both branches set end_item's visibility, so a recycled closing cell is reset when it
			// is reused as a subcategory row.
			if (subList.size() > i) {
				holder.end_item.setVisibility(View.GONE);
				if (subList.get(i).getIconImagePath() != null) {
					// Icon paths are relative and get the image host prefix. A null path loads
					// nothing.
					ImageLoader.getInstance().displayImage("http://image.shop.example/"
							+ subList.get(i).getIconImagePath(),
							holder.item_icon, options);
				}
				if (subList.get(i).getCategoryName() != null) {
				}
			} else {
				holder.end_item.setVisibility(View.VISIBLE);
				// The closing cell shows the parent category's name.
				holder.item_name.setText(bean.getCategoryName());
			}

		return view;
	}

	/**
	 * 按需加载的holder，减少findviewbyid操作提高性能
	 **/
	class ViewHolder {
		private ImageView item_icon;
		private TextView name;
		private RelativeLayout end_item;
		private TextView item_name;
		public ViewHolder(View view) {
			item_icon = (ImageView) view.findViewById(R.id.item_icon);
			name = (TextView)view.findViewById(R.id.name);
			end_item = (RelativeLayout)view.findViewById(R.id.end_item);
			item_name = (TextView)view.findViewById(R.id.item_name);
		}
	}

}

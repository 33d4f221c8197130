/*
 * Lists top-level product categories, each row showing a category name over a non-scrolling grid
 * of its subcategories. For each row, getView scans the flat data2 list for entries whose ParentID
 * equals the row's CategoryId. It hands that subset to a new PublicClassGridAdapter, along with
 * the row position and the shared ClassCallBack. This lets a tap on a subcategory tile report both
 * the parent and the child position.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.view.GridViewNoScroll;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import telromex.util.used.json.JsonMap;

public class ProductClassListAdapter extends SimpleTelromexImgAdapter {
	List<JsonMap<String, Object>> data,data2;
	Context context;
	BitmapUtils bitmap, bitmapUtilsAvatar;
	private PublicClassGridAdapter.ClassCallBack callBack;
	private String format_str;
	/**
	 * With no second list, data2 starts empty, so every category row gets an empty subcategory
	 * grid.
	 */
	public ProductClassListAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource, BitmapUtils bitmapUtils,
			BitmapUtils bitmapUtilsAvatar, PublicClassGridAdapter.ClassCallBack callBack) {
		super(context, data, resource, from, to, defaultImgResource, bitmapUtils);

		this.data = data;
		this.data2 = new ArrayList<JsonMap<String, Object>>();

		this.context = context;
		this.bitmap = bitmapUtils;
		this.callBack = callBack;
		this.bitmapUtilsAvatar = bitmapUtilsAvatar;
	}
	public ProductClassListAdapter(Context context,
			List<JsonMap<String, Object>> data,List<JsonMap<String, Object>> data2, int resource, String[] from,
			int[] to, int defaultImgResource, BitmapUtils bitmapUtils,
			BitmapUtils bitmapUtilsAvatar, PublicClassGridAdapter.ClassCallBack callBack) {
		super(context, data, resource, from, to, defaultImgResource, bitmapUtils);

		this.data = data;
		this.data2 = data2;
		this.context = context;
		this.bitmap = bitmapUtils;
		this.callBack = callBack;
		this.bitmapUtilsAvatar = bitmapUtilsAvatar;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageItemHolder holder = new ImageItemHolder();
		ViewUtils.inject(holder, view);

		String CategoryName = data.get(position).getStringNoNull("CategoryName");
		List<JsonMap<String, Object>> positiondata = new ArrayList<JsonMap<String, Object>>();
		String id = data.get(position).getStringNoNull("CategoryId");

		// 收集父分类为当前分类的子分类
		for (int j = 0; j < data2.size(); j++) {
			String parentid = data2.get(j).getStringNoNull("ParentID");
			// The match is a plain String.equals on both values, so IDs must be stored in the same
			// text form in both lists; for example, CategoryId "12" matches ParentID "12" but not
			// "012".
			if(id.equals(parentid)){
				positiondata.add(data2.get(j));
			}

		}
		holder.class_name.setText(CategoryName);
		// The grid is optional in the row layout; when the layout lacks it, the row shows only the
		// name.
		if (holder.goods_grid != null) {

			// A new grid adapter is built on every call, recycled rows included, so the grid
			// always shows the current position's children and reports that position as the
			// parent.
			PublicClassGridAdapter gridViewAdapter = new PublicClassGridAdapter(
					context, positiondata, R.layout.item_class_list_grid,
					new String[] {}, new int[] {}, 0, bitmap,
					bitmapUtilsAvatar, callBack,position);
			holder.goods_grid.setAdapter(gridViewAdapter);

		}
		
		return view;
	}

	private class ImageItemHolder {
		@ViewInject(R.id.item_list_tv_name)
		private TextView class_name;
		@ViewInject(R.id.listview_item_gridview)
		private GridViewNoScroll goods_grid;
		
	}

}

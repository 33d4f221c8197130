/*
 * Two-level category list: each row shows a top-level category name over a grid of its
 * subcategories. Tapping a grid cell opens ClassProductListActivity, either for that subcategory
 * or, past the end of the subcategory list, for the parent category.
 */
package com.belmebex.herbuy101.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.ClassProductListActivity;
import com.belmebex.herbuy101.bean.CategoryGetAllBean;

import java.util.List;

/**
 * 分类列表：每行一个一级分类，其子分类用ClassifyListIntoAdapter显示
 */
public class ClassifyListAdapter extends BaseAdapter {
	private Activity activity;
	private List<CategoryGetAllBean> list;
	private LayoutInflater mInflater;

	public ClassifyListAdapter(Activity activity, List<CategoryGetAllBean> list) {
		this.activity = activity;
		this.list = list;
		mInflater = LayoutInflater.from(activity);
	}

	public void updateBean(List<CategoryGetAllBean> list) {
		// Only swaps the data; callers must call notifyDataSetChanged for the list to redraw.
		this.list = list;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_class_list, parent, false);
		}
		final CategoryGetAllBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.item_list_tv_name)).setText(bean.getCategoryName());
		GridView grid = (GridView) convertView.findViewById(R.id.listview_item_gridview);
		// A new grid adapter and listener are set on every bind, including recycled rows, so the
		// grid always reflects the bound category.
		grid.setAdapter(new ClassifyListIntoAdapter(activity, bean));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				// 最后一项是整个一级分类
				List<CategoryGetAllBean.SubCategoryListBean> subList = bean.getSubCategoryList();
				// With 3 subcategories, indices 0 to 2 pick a subcategory and index 3 falls
				// through to the parent category.
				boolean sub = i < subList.size();
				Intent intent = new Intent(activity, ClassProductListActivity.class);
				// msg1 is always 1, msg3 carries the chosen category id and msg2 its name.
				intent.putExtra("msg1", 1);
				intent.putExtra("msg3", sub ? subList.get(i).getCategoryId() : bean.getCategoryId());
				intent.putExtra("msg2", sub ? subList.get(i).getCategoryName() : bean.getCategoryName());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
}

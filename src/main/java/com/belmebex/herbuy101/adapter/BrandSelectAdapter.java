/*
 * List adapter over SortModel rows that uses the first character of each row's sort letters as its
 * section. It shows that letter only on the first row of a group. Groups must be contiguous in
 * list, that is sorted by letter, or the letter appears only at a group's first occurrence.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.view.SortModel;

import java.util.List;

/**
 * 品牌列表（按拼音首字母分组，每组第一行显示字母）
 */
public class BrandSelectAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list;
	private LayoutInflater mInflater;

	public BrandSelectAdapter(Context context, List<SortModel> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.brand_select_item, parent, false);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.brand_catalog);
			holder.title = (TextView) convertView.findViewById(R.id.brand_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		// 该组的第一行显示首字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(model.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.title.setText(model.getName());
		return convertView;
	}

	/**
	 * 某字母第一次出现的位置，没有则-1
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			// Sections are character codes, so 'B' is section 66; the scan is linear in list size
			// on every call.
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// An empty sort string makes charAt throw.
		return list.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	class ViewHolder {
		TextView catalog;
		TextView title;
	}
}

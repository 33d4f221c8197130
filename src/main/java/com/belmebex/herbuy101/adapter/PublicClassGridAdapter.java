/*
 * Shows one category's subcategories as a grid of tiles, each with a name and an optional image;
 * the category list adapter creates one of these for each parent row. A tap on a tile sends three
 * things to the ClassCallBack: the tapped subcategory map, the parent row position given at
 * construction, and the tile's own position.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import telromex.util.used.json.JsonMap;

public class PublicClassGridAdapter extends SimpleTelromexImgAdapter {
	List<JsonMap<String, Object>> data;
	Context context;
	BitmapUtils bitmap, bitmapUtilsAvatar;
	private ClassCallBack callBack;
	private int parentposition;

	public PublicClassGridAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource, BitmapUtils bitmapUtils,
			BitmapUtils bitmapUtilsAvatar, ClassCallBack callBack,int parentposition) {
		super(context, data, resource, from, to, defaultImgResource, bitmapUtils);

		this.data = data;

		this.context = context;
		this.bitmap = bitmapUtils;
		this.callBack = callBack;
		this.bitmapUtilsAvatar = bitmapUtilsAvatar;
		this.parentposition = parentposition;
	}

	@Override
	public View getView(final int chlidposition, View convertView, ViewGroup parent) {
		View view = super.getView(chlidposition, convertView, parent);
		ImageItemHolder holder = new ImageItemHolder();
		ViewUtils.inject(holder, view);

		String CategoryName = data.get(chlidposition).getStringNoNull(
				"CategoryName");
		String regularImagePath = data.get(chlidposition).getStringNoNull(
				"RegularImagePath");
		// A tile with an empty RegularImagePath gets no image request and keeps whatever its
		// inflated or recycled image view already shows. Images load through the avatar
		// BitmapUtils, not the one given to the base adapter.
		if(regularImagePath != null && !"".equals(regularImagePath)){
			String imgurl = "http://images.shop.example/"+ regularImagePath;
			setImageUrl(holder.goods_iv_pic, imgurl, bitmapUtilsAvatar);
		}

		holder.goods_tv_name.setText(CategoryName);
		// The listener is replaced on each bind and captures the current position, so a recycled
		// tile reports its current item; callBack must be non-null for a tap to work.
		holder.goods_ll_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				callBack.onclass(data.get(chlidposition),parentposition,chlidposition);
			}
		});

		return view;
	}

	private class ImageItemHolder {
		@ViewInject(R.id.item_class_grid_iv_pic)
		private ImageView goods_iv_pic;
		@ViewInject(R.id.item_class_grid_tv_name)
		private TextView goods_tv_name;
		@ViewInject(R.id.item_class_grid_view)
		private LinearLayout goods_ll_view;
	}
	/**
	 * parentgroupid and childgroupid are list positions, not category IDs.
	 */
	public interface ClassCallBack {
		/**
		 * 点击了对应的分类
		 */
		public void onclass(JsonMap<String, Object> classbean,int parentgroupid, int childgroupid);

	}
}

/*
 * RecyclerView adapter for a topic page that flattens a TopicBean into one list. Position 0 is a
 * rolling ad header, followed for each shelf by its name and then its goods. setTopicBean rebuilds
 * the flat items list, and getItemViewType picks the row kind by position and object type.
 * onBindViewHolder fills ad URLs, shelf titles or goods cards that open the detail screen.
 */
package com.belmebex.herbuy101.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.CommoditydDetailsActivity;
import com.belmebex.herbuy101.bean.TopicBean;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.view.RollAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题页：头部是轮播广告，下面是各货架的名称和商品
 */
public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_SHELF = 1;
	private static final int TYPE_GOODS = 2;
	private Activity activity;
	private RollAdView.AdOnClickCallBack adOnClickCallBack;
	private TopicBean topicBean;
	private List<Object> items = new ArrayList<Object>(); // 货架名称(String)和商品(GoodsListBean)
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_image_298)
			.showImageForEmptyUri(R.drawable.default_image_298)
			.showImageOnFail(R.drawable.default_image_298)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public TopicAdapter(Activity activity, RollAdView.AdOnClickCallBack adOnClickCallBack) {
		this.activity = activity;
		this.adOnClickCallBack = adOnClickCallBack;
	}

	public void setTopicBean(TopicBean topicBean) {
		this.topicBean = topicBean;
		// Items are rebuilt but the change is not announced; callers must notify the adapter
		// afterwards.
		items.clear();
		// Example: shelf A with goods g1 and g2 and shelf B with g3 give items [A, g1, g2, B, g3].
		if (topicBean.getShelfList() != null) {
			for (TopicBean.ShelfListBean shelf : topicBean.getShelfList()) {
				items.add(shelf.getShelfName());
				if (shelf.getGoodsList() != null) {
					items.addAll(shelf.getGoodsList());
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		// The extra 1 is the header, so the five items above give a count of 6; the count is 0
		// before any bean is set.
		return topicBean == null ? 0 : items.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_HEADER;
		}
		// Positions shift by one for the header: position 4 reads items[3], the String B, so it is
		// a shelf row.
		return items.get(position - 1) instanceof String ? TYPE_SHELF : TYPE_GOODS;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		if (viewType == TYPE_HEADER) {
			view = new RollAdView(activity);
			// The header height is 180dp converted to pixels: at density 3.0 that is 540.
			view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (180 * activity.getResources().getDisplayMetrics().density)));
		} else if (viewType == TYPE_SHELF) {
			int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
			view = new TextView(activity);
			view.setPadding(padding, padding, padding, padding);
		} else {
			view = LayoutInflater.from(activity).inflate(R.layout.comments_item, parent, false);
		}
		// RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		View view = holder.itemView;
		if (position == 0) {
			List<String> urls = new ArrayList<String>();
			if (topicBean.getAdImageList() != null) {
				for (TopicBean.AdImageListBean ad : topicBean.getAdImageList()) {
					// Ad paths are relative and get the image server base prepended.
					urls.add("http://image.shop.example/" + ad.getAdRegularPath());
				}
			}
			((RollAdView) view).setData(urls, adOnClickCallBack);
			return;
		}
		Object item = items.get(position - 1);
		if (item instanceof String) {
			((TextView) view).setText((String) item);
			return;
		}
		final TopicBean.ShelfListBean.GoodsListBean goods = (TopicBean.ShelfListBean.GoodsListBean) item;
		((TextView) view.findViewById(R.id.goods_name)).setText(goods.getGoodsName());
		((TextView) view.findViewById(R.id.goods_price)).setText("￥"
				+ StringUtil.getFormatMoney(goods.getGoodsPrice().getPrice()));
		// Only the first image is shown, and only when the image list is non-empty.
		if (goods.getGoodsImageList() != null && goods.getGoodsImageList().size() > 0) {
			ImageLoader.getInstance().displayImage("http://image.shop.example/"
					+ goods.getGoodsImageList().get(0).getImagePath(),
					(ImageView) view.findViewById(R.id.goods_img), options);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CommoditydDetailsActivity.class);
				// The detail screen receives the goods number under the "GoodsNumber" key.
				intent.putExtra("GoodsNumber", goods.getGoodsNumber());
				activity.startActivity(intent);
			}
		});
	}
}

/*
 * Drives a list with pinned section headers. Each HomeItem is either a header, which
 * PinnedSectionListView keeps pinned while its section scrolls, or a product row. getView picks
 * the layout from the item type and reuses convertView. A header shows the shelf name and a "more"
 * link that opens the category product list. A product row shows the banner, flag, origin, brand,
 * name and price, and a tap on it opens the product details.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.ClassProductListActivity;
import com.belmebex.herbuy101.activity.CommoditydDetailsActivity;
import com.belmebex.herbuy101.bean.HomeItem;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.view.pinnedsectionlistview.PinnedSectionListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SectionedAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	private PinnedSectionListView mListView;
	private List<HomeItem> list;
	private Context getactivity;
	private int number;
	private int top_head_count;
	DisplayImageOptions options;
	public SectionedAdapter(Context getactivity, List<HomeItem> list ,int top_head_count,PinnedSectionListView listview) {
		this.getactivity = getactivity;
		this.list = list;
		this.top_head_count = top_head_count;
		this.mListView = listview;
		// A default drawable shows while a banner loads, for an empty URI and on failure. RGB_565
		// halves bitmap memory compared with ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_image_2)
				.showImageForEmptyUri(R.drawable.default_image_2)
				.showImageOnFail(R.drawable.default_image_2)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setTopNumber(int number) {
		this.number = number;
	}

	@Override
	public int getCount() {
		// The row count comes from the constructor, not from list.size(), so it must not exceed
		// the list length or getItem and getView would read past the end.
		return top_head_count;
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
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == HomeItem.ITEM_VIEW_TYPE_HEADER;
	}
	@Override
	public int getItemViewType(int position) {
		// Android requires view types to lie between 0 and getViewTypeCount() minus 1, so the
		// HomeItem header and item types must be 0 and 1.
		return list.get(position).type;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println(top_head_count);
		int itemViewType = getItemViewType(position);
		final HomeItem myItem = list.get(position);
		if (itemViewType == HomeItem.ITEM_VIEW_TYPE_HEADER) { // 分类
			// The list view hands back only a convertView of the same view type, so a non-null one
			// already has this layout.
			if(convertView==null){
				convertView = View.inflate(getactivity, R.layout.newarrival_header_item, null);
			}
			TextView textItem = (TextView) convertView.findViewById(R.id.textItem);
			TextView tv_more = (TextView) convertView.findViewById(R.id.tv_more);
			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.rl_section_item);

			textItem.setText(myItem.ShelfName);
			

			tv_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goProductclass(position);
				}
			});

		} else { // 商品条目
			if(convertView==null){
				convertView = View.inflate(getactivity, R.layout.comments_item, null);
			}
			TextView goods_originname = (TextView) convertView.findViewById(R.id.goods_originname);
			ImageView goods_img = (ImageView) convertView.findViewById(R.id.goods_img);
			ImageView iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
			TextView goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			TextView goods_price = (TextView) convertView.findViewById(R.id.goods_price);
			TextView goods_price_dot = (TextView) convertView.findViewById(R.id.goods_price_dot);
			LinearLayout ll_click_inf = (LinearLayout) convertView.findViewById(R.id.ll_click_inf);

			ImageLoader.getInstance().displayImage("http://images.shop.example/" + myItem.BannerImagePath, goods_img, options);
			ImageLoader.getInstance().displayImage(myItem.FlagPath, iv_flag);
			goods_originname.setText(myItem.OriginName + "【"+myItem.BrandName + "】");
			goods_name.setText(myItem.GoodsName);

			String pric = StringUtil.getFormatMoney(myItem.Price + "");
			// The formatted price is split at its last dot; for example, "128.50" becomes "128"
			// and ".50", so the text must contain a dot.
			if(pric!=null){
				String substring = pric.substring(0, pric.lastIndexOf("."));
				goods_price.setText(substring);
				String substring1 = pric.substring(pric.lastIndexOf(".")+1, pric.length());
				goods_price_dot.setText(".".concat(substring1));
			}else{
				goods_price.setText("");
				goods_price_dot.setText("");
			}

			ll_click_inf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String goodsNumber = myItem.GoodsNumber;
					// A null GoodsNumber is not equal to "", so only an empty string stops the
					// details screen from opening.
					if(!"".equals(goodsNumber)){
						Intent intent = new Intent(getactivity, CommoditydDetailsActivity.class);
						intent.putExtra("GoodsNumber", goodsNumber);
						getactivity.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}
	/**
	 * Sends the header's CategoryId under msg3, along with a fixed flag of 1 under msg1 and a
	 * fixed title under msg2.
	 */
	public void goProductclass(int i) {
		Intent intent = new Intent(getactivity,ClassProductListActivity.class);
		intent.putExtra("msg1",1);
		intent.putExtra("msg3",list.get(i).CategoryId);
		intent.putExtra("msg2","美味吉品");
		getactivity.startActivity(intent);
	}

}

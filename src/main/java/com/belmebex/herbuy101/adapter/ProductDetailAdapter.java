/*
 * Feeds the product detail image carousel. Unless a positive check value is given, getCount
 * reports Integer.MAX_VALUE for a non-empty list. getItem and getView then fold each position back
 * into the list with a modulo, so the images repeat without end. isActivity picks which host
 * activity supplies the screen width for the square images, and setStockQtyState drives the
 * sold-out overlay.
 */
package com.belmebex.herbuy101.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.CommoditydDetailsActivity;
import com.belmebex.herbuy101.activity.ProductDetailActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import telromex.util.used.json.JsonMap;

/**
 * 商品详情
 */

public class ProductDetailAdapter extends SimpleTelromexImgAdapter {
	private List<JsonMap<String, Object>> data;
	private CommoditydDetailsActivity context;
	private ProductDetailActivity productDetailContext;
	/**
	 * Static, so it outlives any one adapter; only the first constructor assigns it.
	 */
	private static List<JsonMap<String, Object>> sharedData;
	private int state;
	private int check;
	private int isActivity;

	/**
	 * Sets only the CommoditydDetailsActivity host, so it must pair with isActivity 0; the
	 * ProductDetailActivity constructors pair with isActivity 1, because getView dereferences the
	 * matching host field.
	 */
	public ProductDetailAdapter(
			CommoditydDetailsActivity context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource, BitmapUtils bitmapUtils,
			int isActivity) {
		super(context, data, resource, from, to, defaultImgResource,
				bitmapUtils);
		this.data = data;
		this.context = context;
		this.isActivity = isActivity;
		sharedData = data;
	}

	public ProductDetailAdapter(
			CommoditydDetailsActivity context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource, BitmapUtils bitmapUtils,
			int check, int isActivity) {
		super(context, data, resource, from, to, defaultImgResource,
				bitmapUtils);
		this.data = data;
		this.check = check;
		this.context = context;
		this.isActivity = isActivity;
	}

	public ProductDetailAdapter(ProductDetailActivity context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource, BitmapUtils bitmapUtils,
			int isActivity) {
		super(context, data, resource, from, to, defaultImgResource,
				bitmapUtils);
		this.data = data;
		this.productDetailContext = context;
		this.isActivity = isActivity;
	}

	public ProductDetailAdapter(ProductDetailActivity context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource, BitmapUtils bitmapUtils,
			int check, int isActivity) {
		super(context, data, resource, from, to, defaultImgResource,
				bitmapUtils);
		this.data = data;
		this.check = check;
		this.productDetailContext = context;
		this.isActivity = isActivity;
	}

	/**
	 * The state is read only when a view is built, so views built earlier keep their overlay until
	 * they are bound again.
	 */
	public void setStockQtyState(int state) {
		this.state = state;
	}

	public int getCount() {
		// With check above zero or an empty list, the real size is returned; otherwise 3 images,
		// for example, give Integer.MAX_VALUE positions cycling 0, 1, 2, 0 and so on.
		return check > 0 || data.size() == 0 ? data.size() : Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		// The divisor falls back to 1 for an empty list to avoid division by zero; for example,
		// position 7 with 3 images maps to index 1.
		return data.get(position
				% (data.size() == 0 ? 1 : data.size()));
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(
				position % (data.size() == 0 ? 1 : data.size()), convertView,
				parent);
		ImageView pro_image = (ImageView) view
				.findViewById(R.id.pro_detail_img);
		ImageView sell_out = (ImageView) view.findViewById(R.id.sell_out);
		// 商品详情页，库存状态为2时显示商品销售完毕图片
		if (state == 2 && isActivity == 0) {
			sell_out.setVisibility(view.VISIBLE);
		} else {
			sell_out.setVisibility(view.GONE);
		}
		pro_image.setScaleType(ImageView.ScaleType.FIT_XY);
		// Image and overlay become screen-width squares that FIT_XY stretches the picture to fill;
		// an isActivity other than 0 or 1 leaves the inflated layout params.
		if (isActivity == 0) {
			pro_image.setLayoutParams(new RelativeLayout.LayoutParams(
					context.mDisplayMetrics.widthPixels,
					context.mDisplayMetrics.widthPixels));
			sell_out.setLayoutParams(new RelativeLayout.LayoutParams(
					context.mDisplayMetrics.widthPixels,
					context.mDisplayMetrics.widthPixels));
		} else if (isActivity == 1) {
			pro_image.setLayoutParams(new RelativeLayout.LayoutParams(
					productDetailContext.mDisplayMetrics.widthPixels,
					productDetailContext.mDisplayMetrics.widthPixels));
			sell_out.setLayoutParams(new RelativeLayout.LayoutParams(
					productDetailContext.mDisplayMetrics.widthPixels,
					productDetailContext.mDisplayMetrics.widthPixels));
		}
		return view;
	}

}

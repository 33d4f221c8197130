/*
 * An ad banner that rotates on its own: a ViewPager fed by AdPagerAdapter, a row of indicator
 * dots, and a Handler that moves to the next page every 3 seconds while the view is attached.
 * setData resets the images, the dots and the starting page. On each page change the dots are
 * recoloured using the position modulo the image count. Rolling starts on attach and stops on
 * detach, so no callbacks stay pending after the banner is removed.
 */
package com.belmebex.herbuy101.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belmebex.herbuy101.adapter.AdPagerAdapter;

import java.util.List;

/**
 * 自动轮播的广告图：ViewPager + AdPagerAdapter + 定时器 + 指示点
 */
public class RollAdView extends FrameLayout {

	private static final int ROLL_TIME = 3000; // 轮播间隔
	private final ViewPager pager;
	private final LinearLayout dots; // 指示点
	private final AdPagerAdapter adapter;
	private final Handler handler = new Handler();
	private int size; // 图片数

	private final Runnable roll = new Runnable() {
		@Override
		public void run() {
			// A single image is never advanced, but the runnable still reschedules itself, so
			// rolling resumes if setData later supplies more images.
			if (size > 1) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
			handler.postDelayed(this, ROLL_TIME);
		}
	};

	public RollAdView(Context context) {
		super(context);
		pager = new ViewPager(context);
		adapter = new AdPagerAdapter(context);
		pager.setAdapter(adapter);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/**
	 * 设置广告图片地址和点击回调
	 */
	public void setData(List<String> imageUrls, AdOnClickCallBack callBack) {
		size = imageUrls.size();
		// An empty list reaches the adapter as null.
		adapter.updata(size == 0 ? null : imageUrls, callBack, false);
		adapter.notifyDataSetChanged();
		dots.removeAllViews();
		int d = (int) (6 * getResources().getDisplayMetrics().density);
		// Dots are built only for two or more images, so a single image shows no indicator.
		for (int i = 0; size > 1 && i < size; i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			View v = new View(getContext());
			v.setBackground(dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(d, d);
			// With density 2 a dot is 12px, with 6px side gaps and 12px above and below.
			lp.setMargins(d / 2, d, d / 2, d);
			dots.addView(v, lp);
		}
		if (size > 0) {
			// With 3 images this starts at page 3000, and 3000 % 3 is 0, so the first image and
			// first dot match.
			pager.setCurrentItem(size * 1000); // 从中间开始，可向两边滑动
			selectDot(0);
		}
	}

	private void selectDot(int position) {
		// Page positions are folded by size, so page 3001 with 3 images lights dot 1; the active
		// dot is opaque pink and the rest are translucent white.
		for (int i = 0; i < dots.getChildCount(); i++) {
			((GradientDrawable) dots.getChildAt(i).getBackground()).setColor(i == position % size ? 0xFFE5004F : 0xAAFFFFFF);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Posting on attach pairs with the removal on detach, so only one roll loop runs per
		// attachment.
		handler.postDelayed(roll, ROLL_TIME);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(roll);
		super.onDetachedFromWindow();
	}

	/** 广告点击回调 */
	public interface AdOnClickCallBack {
		void adOnClick(int position);
	}
}

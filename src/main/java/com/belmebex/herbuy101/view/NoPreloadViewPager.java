/*
 * A ViewPager subclass that only adds its own OnPageChangeListener type, so paging behaves exactly
 * as in ViewPager.
 */
package com.belmebex.herbuy101.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager（TaiWanFashionActivity使用，带自己的OnPageChangeListener类型）
 */
public class NoPreloadViewPager extends ViewPager {

	public NoPreloadViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 页面切换监听 */
	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}
}

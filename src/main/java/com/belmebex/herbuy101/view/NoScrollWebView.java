/*
 * Measures the web view to the full height of its content, so an outer ScrollView does all the
 * scrolling.
 */
package com.belmebex.herbuy101.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 全部展开的WebView，由外层ScrollView滚动
 */
public class NoScrollWebView extends WebView {

	public NoScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A very large AT_MOST height, shifted to fit a MeasureSpec, lets WebView report its whole
		// content height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

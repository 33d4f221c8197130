/*
 * A WebView subclass that adds only the XML constructor; DragLayout asks it through
 * canScrollVertically whether it can still scroll before taking over a drag.
 */
package com.belmebex.herbuy101.view.verticalslide;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * DragLayout第二页的WebView（滚到顶部后DragLayout接手下拉）
 */
public class CustWebView extends WebView {

	public CustWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

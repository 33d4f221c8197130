/*
 * Makes the list measure to the full height of all its rows, so it can sit inside a scrolling
 * parent without scrolling itself.
 */
package com.belmebex.herbuy101.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView，全部展开（用于ScrollView或ListView条目中）
 */
public class ListViewNoScroll extends ListView {

	public ListViewNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets ListView measure every row; shifting right by 2 keeps the
		// value inside the 30 bits a MeasureSpec has for its size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

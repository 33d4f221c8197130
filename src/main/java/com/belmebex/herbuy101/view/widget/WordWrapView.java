/*
 * Lays out children left to right and starts a new row when the next child would pass the right
 * padding. onMeasure and onLayout both run the same pass in layoutChildren: it measures children
 * only when called from onMeasure and places them only when called from onLayout, so the two
 * passes find the same row breaks.
 */
package com.belmebex.herbuy101.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的标签布局：子控件从左到右排列，一行放不下时换行
 */
public class WordWrapView extends ViewGroup {

	/**
	 * 10dp in pixels (20px at density 2), used both as the gap between children and rows and as
	 * the inner padding that onViewAdded gives each child.
	 */
	private final int spacing; // 水平和垂直间距

	public WordWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (10 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Replaces any padding the child already had: full spacing on the left and right, half
		// spacing on the top and bottom.
		child.setPadding(spacing, spacing / 2, spacing, spacing / 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = layoutChildren(width, false);
		// resolveSize keeps the computed height under AT_MOST and uses the given size under
		// EXACTLY.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren(r - l, true);
	}

	/** 排列子控件，返回总高度 */
	private int layoutChildren(int width, boolean layout) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (!layout) {
				// Children are measured with no limit, so a child wider than this view is not
				// shrunk to fit.
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The x > left padding test keeps the first child of a row from wrapping, so a child
			// that is too wide gets a row to itself.
			if (x > getPaddingLeft() && x + w > width - getPaddingRight()) { // 换行
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
		// Example: two rows of height 40, spacing 20 and no padding give y = 60 and a total height
		// of 60 + 40 = 100.
		return y + lineHeight + getPaddingBottom();
	}
}

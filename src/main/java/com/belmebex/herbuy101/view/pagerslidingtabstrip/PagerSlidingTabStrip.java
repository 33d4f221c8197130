/*
 * A tab bar bound to a ViewPager: setViewPager builds one TextView tab per adapter page, a
 * page-change listener keeps the position and swipe offset, and onDraw paints an underline that
 * slides between the current tab and the next. The selected tab's text uses the indicator colour
 * and the others are grey. The strip scrolls sideways to follow the moving tab. The pager must
 * already have its adapter when setViewPager is called, because the tabs come from its page count
 * and titles.
 */
package com.belmebex.herbuy101.view.pagerslidingtabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.R;

/**
 * 跟随ViewPager的标签栏：每页一个标签，下方指示条随滑动移动，点击标签切换页面
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final Paint rectPaint = new Paint();
	private final int indicatorColor;
	private final float density;
	private int currentPosition; // 当前页
	private float currentPositionOffset; // 当前页的滑动偏移

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the tab row to at least the strip's width, and weight 1 on each
		// tab then shares that width when there are few tabs.
		setFillViewport(true);
		// Without this the view's onDraw is skipped and the indicator never paints.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		density = getResources().getDisplayMetrics().density;
		indicatorColor = getResources().getColor(R.color.title_home);
		rectPaint.setColor(indicatorColor);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(final ViewPager pager) {
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentPositionOffset = positionOffset;
				View tab = tabsContainer.getChildAt(position);
				if (tab != null) {
					// The target is the tab's left edge plus the swiped fraction of its width,
					// minus 52dp so the tab stays in from the left edge; HorizontalScrollView
					// clamps it to the range it can scroll.
					scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (int) (52 * density), 0);
				}
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateTabStyles(position);
			}
		});
		tabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(14);
			tab.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		// The start state follows the pager's current page, so colours are right before any swipe.
		currentPosition = pager.getCurrentItem();
		updateTabStyles(currentPosition);
	}

	private void updateTabStyles(int selected) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? indicatorColor : Color.parseColor("#666666"));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// Interpolates both edges: halfway from a tab at 0-100 to one at 100-180 puts the bar at
		// 50-140.
		if (next != null && currentPositionOffset > 0) {
			left += (next.getLeft() - left) * currentPositionOffset;
			right += (next.getRight() - right) * currentPositionOffset;
		}
		// A 3dp bar along the bottom edge.
		canvas.drawRect(left, getHeight() - 3 * density, right, getHeight(), rectPaint);
	}
}

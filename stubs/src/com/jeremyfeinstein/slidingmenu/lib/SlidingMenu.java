// Replacement: SlidingMenu — an overlay holding the behind (menu) view, hidden until toggle() shows it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	private int behindWidth = LayoutParams.MATCH_PARENT;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE); // 菜单关闭
	}

	public void setMenu(View menu) {
		removeAllViews();
		if (menu.getBackground() == null) menu.setBackgroundColor(Color.WHITE); // 不透出下面的内容
		addView(menu, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
	}

	public void setBehindWidthRes(int resId) {
		try {
			behindWidth = (int) getResources().getDimension(resId);
		} catch (Resources.NotFoundException e) {
			return;
		}
		if (getChildCount() > 0) getChildAt(0).setLayoutParams(new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
	}

	/** 无滑动动画和手势：只显示/隐藏 */
	public void setFadeDegree(float degree) {
	}

	/**
	 * The mode is ignored here, unlike SlidingMenu, where it chooses which touches on the content
	 * can drag the menu open.
	 */
	public void setTouchModeAbove(int mode) {
	}

	public void toggle() {
		setVisibility(isMenuShowing() ? GONE : VISIBLE);
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}
}

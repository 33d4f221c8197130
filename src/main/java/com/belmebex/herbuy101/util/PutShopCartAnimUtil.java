/*
 * Animates a product image flying into the cart. setAnim computes a start point, moves the image
 * into a transparent full-window layer on the decor view and positions it with margins. It then
 * runs a 500 ms translation to the cart's window position. The layer is found by its tag and
 * reused across calls.
 */
package com.belmebex.herbuy101.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加入购物车的动画：商品图片从底部栏上方的屏幕中间飞到购物车
 * （动画层的做法同ClassProductListActivity.setAnim）
 */
public class PutShopCartAnimUtil {

	private Activity activity;
	private TextView cartTarget;
	private ImageView startView;
	private int screenWidth;
	private LinearLayout bottomBar;

	public PutShopCartAnimUtil(Activity activity, TextView cartTarget, ImageView startView, int screenWidth,
			LinearLayout bottomBar) {
		this.activity = activity;
		this.cartTarget = cartTarget;
		this.startView = startView;
		this.screenWidth = screenWidth;
		this.bottomBar = bottomBar;
	}

	public void setAnim() {
		// 开始位置：屏幕中间、底部栏的上方
		int[] startLocation = new int[2];
		bottomBar.getLocationInWindow(startLocation);
		// The horizontal start is the screen center and the vertical start is one bottom-bar
		// height above the bar's top; a 100 px bar at y 1700 on a 1080 px screen starts at (540,
		// 1600).
		startLocation[0] = screenWidth / 2;
		startLocation[1] -= bottomBar.getHeight();
		// 把图片移到动画层
		ViewGroup.LayoutParams size = startView.getLayoutParams();
		// The size is captured before removal; a View can have only one parent, so addView would
		// throw if the image were still attached elsewhere.
		if (startView.getParent() != null) {
			((ViewGroup) startView.getParent()).removeView(startView);
		}
		createAnimLayout().addView(startView);
		addViewToAnimLayout(startView, size, startLocation);
		// 结束位置：购物车
		int[] endLocation = new int[2];
		cartTarget.getLocationInWindow(endLocation);
		// Both deltas run from the start point to the cart's window position, so both locations
		// must be in window coordinates.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endLocation[0] - startLocation[0], 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endLocation[1] - startLocation[1]);
		// Constant horizontal speed with accelerating vertical motion traces a curve rather than a
		// straight line.
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		// false keeps each animation's own interpolator instead of one shared one.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(500);// 动画的执行时间
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				startView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// With fillAfter false the view snaps back at the end, so hiding it keeps it from
				// reappearing at the start point; it stays in the layer.
				startView.setVisibility(View.GONE);
			}
		});
		startView.startAnimation(set);
	}

	/**
	 * 创建动画层（已有时直接用）
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		ViewGroup layout = (ViewGroup) rootView.findViewWithTag(PutShopCartAnimUtil.class);
		if (layout != null) {
			return layout;
		}
		LinearLayout animLayout = new LinearLayout(activity);
		animLayout.setTag(PutShopCartAnimUtil.class);
		animLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		animLayout.setBackgroundResource(android.R.color.transparent);
		// The layer is added last, so it draws above the activity content.
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 设置View在动画层中的位置
	 */
	private void addViewToAnimLayout(View view, ViewGroup.LayoutParams size, int[] location) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size.width, size.height);
		// The layer is a LinearLayout filling the window, so left and top margins place the view
		// at the given window coordinates.
		lp.leftMargin = location[0];
		lp.topMargin = location[1];
		view.setLayoutParams(lp);
	}
}

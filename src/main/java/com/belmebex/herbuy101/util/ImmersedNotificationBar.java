/*
 * Colors the status bar to match the title bar. From Lollipop the window colors the bar directly.
 * On KitKat the status bar is made translucent and a colored View of status bar height is added to
 * the decor view. Below KitKat nothing changes.
 */
package com.belmebex.herbuy101.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式通知栏：状态栏的颜色与标题栏一致
 */
public class ImmersedNotificationBar {

	private Activity activity;

	public ImmersedNotificationBar(Activity activity) {
		this.activity = activity;
	}

	public void setStateBarColor(int color) {
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// setStatusBarColor takes effect only with this flag set and the translucent flag
			// cleared.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏，在状态栏的位置放一个同样高度的有颜色的View
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ViewGroup decorView = (ViewGroup) window.getDecorView();
			// The view is tagged with this class, so repeated calls recolor the same view instead
			// of stacking new ones.
			View statusBarView = decorView.findViewWithTag(ImmersedNotificationBar.class);
			if (statusBarView == null) {
				int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
				statusBarView = new View(activity);
				statusBarView.setTag(ImmersedNotificationBar.class);
				decorView.addView(statusBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						activity.getResources().getDimensionPixelSize(resId)));
			}
			statusBarView.setBackgroundColor(color);
		}
	}
}

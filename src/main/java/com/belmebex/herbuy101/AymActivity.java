/*
 * Wraps each subclass layout in a shared frame with a title bar: setContentView builds the frame
 * and finds the buttons. All initActivityTitle overloads funnel into the four-argument one, which
 * fills the bar. Call them only after setContentView, because btn_back, btn_fun and tv_title are
 * null until it runs.
 */
package com.belmebex.herbuy101;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 带公共标题栏的基类Activity：子类的布局放在标题栏下的layout中（第0个子控件）
 */
public class AymActivity extends BaseActivity {

	protected ImageView btn_fun;
	protected LinearLayout layout;
	private ViewGroup allView;
	private View btn_back;

	@Override
	public void setContentView(int layoutResID) {
		allView = (ViewGroup) getLayoutInflater().inflate(R.layout.all_activity_view, null);
		layout = (LinearLayout) allView.findViewById(R.id.center);
		// Inflating against layout without attaching keeps the subclass root's layout params, and
		// index 0 places it before any views center already holds.
		layout.addView(getLayoutInflater().inflate(layoutResID, layout, false), 0);
		btn_back = allView.findViewById(R.id.btn_back);
		btn_fun = (ImageView) allView.findViewById(R.id.btn_fun);
		// Goes through BaseActivity's View overload, which runs view injection and looks up
		// tv_title inside the frame.
		super.setContentView(allView);
	}

	public void initActivityTitle(String title, boolean showBack) {
		initActivityTitle(title, showBack, 0, null);
	}

	public void initActivityTitle(int titleResId, boolean showBack) {
		initActivityTitle(getString(titleResId), showBack, 0, null);
	}

	public void initActivityTitle(int titleResId, boolean showBack, int rightIconResId,
			View.OnClickListener rightListener) {
		initActivityTitle(getString(titleResId), showBack, rightIconResId, rightListener);
	}

	/**
	 * 设置标题、返回按钮，右侧按钮（图标为0时隐藏）
	 */
	public void initActivityTitle(String title, boolean showBack, int rightIconResId,
			View.OnClickListener rightListener) {
		tv_title.setText(title);
		btn_back.setVisibility(showBack ? View.VISIBLE : View.GONE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (rightIconResId == 0) {
			btn_fun.setVisibility(View.GONE);
		} else {
			btn_fun.setVisibility(View.VISIBLE);
			btn_fun.setImageResource(rightIconResId);
			btn_fun.setOnClickListener(rightListener);
		}
	}

	/**
	 * 显示/隐藏公共标题栏
	 */
	public void initActivityTopBar(boolean visible) {
		// Toggles every direct child of the frame except layout, so the content stays visible
		// whether the bar is shown or hidden.
		for (int i = 0; i < allView.getChildCount(); i++) {
			if (allView.getChildAt(i) != layout) {
				allView.getChildAt(i).setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}
}

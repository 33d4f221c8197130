/*
 * A dialog with no title and a transparent window that shows the given layout and stays open when
 * the user touches outside it.
 */
package com.belmebex.herbuy101.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 加载中的对话框（透明背景、无标题）
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int layoutResId) {
		super(context);
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResId);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
	}
}

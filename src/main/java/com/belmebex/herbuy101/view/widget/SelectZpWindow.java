/*
 * Popup anchored to a menu view with two photo-source items and a cancel item. Both source items
 * call the caller's listener, which must tell them apart by view id. Cancel, or lifting a finger
 * above the pop_layout area, dismisses the popup.
 */
package com.belmebex.herbuy101.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmebex.herbuy101.R;

public class SelectZpWindow extends PopupWindow {

	private TextView takepic;
	private TextView takecamera;
	private TextView cancel;
	private View mMenuView;

	/**
	 * 选择照片来源
	 * 
	 * @param context
	 * @param itemsOnClick
	 */
	public SelectZpWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the popup's own width and height settings below decide its
		// size.
		mMenuView = inflater.inflate(R.layout.recorddialog, null);

		takecamera = (TextView) mMenuView.findViewById(R.id.takecamera);
		takepic = (TextView) mMenuView.findViewById(R.id.takepic);
		cancel = (TextView) mMenuView.findViewById(R.id.cancel);

		// The same listener serves both items, so the caller should check v.getId() against
		// takecamera and takepic.
		takecamera.setOnClickListener(itemsOnClick);
		takepic.setOnClickListener(itemsOnClick);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dismiss();
			}
		});

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x33000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getTop gives the y offset of pop_layout inside mMenuView, which is the same
				// coordinate space as event.getY().
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Example: with pop_layout starting at 300, lifting the finger at y=120
					// dismisses the popup, while lifting at 450 keeps it open.
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, so the ACTION_UP event
				// still arrives.
				return true;
			}
		});

	}

}

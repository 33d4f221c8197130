/*
 * A vertical index strip of A-Z plus "#": it draws the 27 entries in equal rows, maps a touch's y
 * position to an entry, and reports each newly touched letter to the listener and to an optional
 * centre TextView. choose holds the highlighted index and is -1 when nothing is touched; lifting
 * the finger or a cancel clears it and hides the TextView.
 */
package com.belmebex.herbuy101.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧A-Z字母索引条
 */
public class SideBar extends View {

	private static final String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1; // 选中的字母
	private final Paint paint = new Paint();
	private TextView mTextDialog; // 中间显示选中字母的TextView

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView dialog) {
		mTextDialog = dialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets a row of height/27, with its baseline a quarter row above the row's
		// bottom; a 540px strip has 20px rows, so the baseline of "A" is at y 15.
		float singleHeight = (float) getHeight() / b.length;
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#E5004F") : Color.parseColor("#666666"));
			paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(b[i], getWidth() / 2f - paint.measureText(b[i]) / 2, singleHeight * (i + 1) - singleHeight / 4, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// y divided by the height, times 27: a touch at y 100 on a 540px strip gives 5, which is
		// "F"; touches above or below the strip give indexes that the range check filters out.
		int c = (int) (event.getY() / getHeight() * b.length); // 点击的字母
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundColor(0x22000000);
			// The callback fires only when the index changes, so dragging within one row does not
			// repeat it.
			if (c != choose && c >= 0 && c < b.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(b[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
			}
		}
		invalidate();
		// Returning true consumes every event, so the strip keeps the whole gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/** 触摸字母变化的回调 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}

/*
 * Custom view that reads a line colour, a text string and a text size from its custmCenterText XML
 * attributes, then measures the text's bounding box with a black Paint. Measuring and drawing are
 * passed to View, and onDraw also stores the view's current width in ScreenWitdh.
 */
package com.belmebex.herbuy101.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belmebex.herbuy101.R;

public class CustmEditTextCenter extends View {

	private String CenterText;
	/**
	 * 线的颜色
	 */
	private int LineBgColor;
	/**
	 * 文字大小
	 */
	private int TextSize;
	/**
	 * 文字颜色
	 */
	private int TextColor;

	private Paint paint;

	private Rect bounds;
	private int ScreenWitdh;
	private int lineWidth;
	private int widthText;

	public CustmEditTextCenter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustmEditTextCenter(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		/**
		 * 获得我们所定义的自定义样式属性
		 */
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.custmCenterText, defStyleAttr, 0);

		// Black is used when the layout gives no ccLineBgColor.
		LineBgColor = ta.getColor(R.styleable.custmCenterText_ccLineBgColor, Color.BLACK);
		CenterText = ta.getString(R.styleable.custmCenterText_ccTextContent);
		// The fallback of 20 is in pixels, because getDimensionPixelSize returns pixels.
		TextSize = ta.getDimensionPixelSize(R.styleable.custmCenterText_ccTextSize, 20);
		init();

	}

	private void init() {
		bounds = new Rect();
		paint = new Paint();
		paint.setColor(Color.BLACK);

		// The layout must set ccTextContent, because getString returns null for a missing
		// attribute and length() would then throw.
		paint.getTextBounds(CenterText, 0, CenterText.length(), bounds);

	}

	/**
	 * This constructor skips init, so paint and bounds stay null when the view is built from code.
	 */
	public CustmEditTextCenter(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// getWidth holds the laid-out width here, because drawing happens only after layout.
		ScreenWitdh = getWidth();
	}

}

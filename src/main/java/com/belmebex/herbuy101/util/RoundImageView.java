/*
 * Clips the image drawing to a circle or a rounded rectangle, chosen by type; the clip path is
 * rebuilt from the current size on every draw, so a resize needs no extra call.
 */
package com.belmebex.herbuy101.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形（type为1）或圆角矩形（type为0）的ImageView
 */
public class RoundImageView extends ImageView {

	private int type;
	private final Path path = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Type 1 uses half the shorter side, so a 200x100 view gets a 50px circle at its centre;
		// any other type uses 10dp corners, which is 20px at density 2.
		float radius = type == 1 ? Math.min(getWidth(), getHeight()) / 2f : 10 * getResources().getDisplayMetrics().density;
		path.reset();
		if (type == 1) {
			path.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		} else {
			path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		}
		// Saving and restoring keeps the clip from affecting later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}

/*
 * Converts pixels to dip by dividing by screen density and rounding to nearest; for example, 100
 * px at density 1.5 gives 67.
 */
package com.belmebex.herbuy101.util;

import android.content.Context;

/**
 * 单位转换
 */
public class DensityUtil {

	/** px转为dip */
	public static int pxTodip(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

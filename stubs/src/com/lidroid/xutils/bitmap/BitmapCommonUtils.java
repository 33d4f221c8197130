// Replacement: xUtils 2 BitmapCommonUtils (screen size).
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapCommonUtils {

	public static BitmapSize getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new BitmapSize(dm.widthPixels, dm.heightPixels);
	}
}

// Replacement: xUtils 2 LogUtils (the one call the app makes).
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void d(String msg) {
		Log.d("xUtils", msg);
	}
}

/*
 * Holds two lazily created xUtils BitmapUtils instances, one for goods images and one for avatars,
 * so their caches and settings are kept apart. Both getters are synchronized, so concurrent first
 * calls still yield a single instance each.
 */
package com.belmebex.herbuy101.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 全局的两个图片加载器（商品图片和头像），配置在KurarayFragment.getFragmentMethod
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;
	private static BitmapUtils bitmapUtilsAvatar;

	/**
	 * Only the first call uses the context; later calls return the existing loader and ignore
	 * their argument.
	 */
	public static synchronized BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
		}
		return bitmapUtils;
	}

	public static synchronized BitmapUtils getBitmapUtilsAvatar(Context appContext) {
		if (bitmapUtilsAvatar == null) {
			bitmapUtilsAvatar = new BitmapUtils(appContext);
		}
		return bitmapUtilsAvatar;
	}
}

// Replacement: xUtils 2 DefaultBitmapLoadCallBack — BitmapUtils.display reports to it on the main looper.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class DefaultBitmapLoadCallBack<T extends View> {

	public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
	}

	/**
	 * A non-ImageView container throws ClassCastException here, whereas the library sets that
	 * view's background instead.
	 */
	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		((ImageView) container).setImageBitmap(bitmap);
	}

	public void onLoadFailed(T container, String uri, Drawable drawable) {
		((ImageView) container).setImageDrawable(drawable);
	}
}

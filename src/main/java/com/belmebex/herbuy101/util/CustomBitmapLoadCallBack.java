/*
 * An xUtils load callback that can rescale each loaded bitmap to a fixed width before setting it
 * on the ImageView.
 */
package com.belmebex.herbuy101.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

/**
 * 图片加载完成：crop大于0时按宽度crop缩放，否则原样显示
 */
public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

	private int crop;

	public CustomBitmapLoadCallBack() {
	}

	public CustomBitmapLoadCallBack(int crop) {
		this.crop = crop;
	}

	/**
	 * Progress updates are ignored.
	 */
	@Override
	public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
	}

	@Override
	public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from) {
		if (crop > 0 && bitmap != null) {
			// A uniform scale keeps the aspect ratio: crop 300 on a 600x400 bitmap gives 0.5 and a
			// 300x200 result. The no-argument constructor leaves crop at 0, which skips this
			// branch.
			float scale = (float) crop / bitmap.getWidth();
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		container.setImageBitmap(bitmap);
	}
}

/*
 * Builds Intents for choosing an avatar image and cropping it square. Before KitKat one
 * GET_CONTENT intent picks and crops in a single step. From KitKat the picker only returns a Uri,
 * which the caller then passes to getSquareCropImageIntent as a second step.
 */
package com.belmebex.herbuy101.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 头像：选择相册图片和裁剪的Intent，裁剪结果在返回Intent的"data"中（Bitmap）
 */
public class CropImage {

	private static final int SIZE = 200;

	/** KITKAT以前：选择图片并裁剪 */
	public static Intent getImageClipIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return putCropExtras(intent);
	}

	/** KITKAT以后：只选择图片，返回图片的Uri */
	public static Intent getImageClipIntent_KITKAT() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/** 把uri的图片裁剪成正方形 */
	public static Intent getSquareCropImageIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		return putCropExtras(intent);
	}

	/**
	 * Asks for a 1:1 crop scaled to SIZE by SIZE pixels; return-data true makes the cropper put
	 * the small bitmap in the result instead of writing a file.
	 */
	private static Intent putCropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", SIZE);
		intent.putExtra("outputY", SIZE);
		intent.putExtra("return-data", true);
		return intent;
	}
}

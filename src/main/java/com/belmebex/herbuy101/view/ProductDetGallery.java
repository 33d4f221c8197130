/*
 * A MyGallery subclass that adds only the XML constructor, so it behaves exactly like MyGallery.
 */
package com.belmebex.herbuy101.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 商品图片轮播Gallery，同MyGallery（每次滑动只翻一张）
 */
public class ProductDetGallery extends MyGallery {

	public ProductDetGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Shows a full-screen black pager over the image URLs passed in the "image_urls" extra, opening at
 * "image_index". Each page is an ImageView filled by Universal Image Loader, and a tap on it
 * closes the activity.
 */
package com.belmebex.herbuy101.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belmebex.herbuy101.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 查看商品大图：左右滑动，点击关闭
 */
public class ImagePagerActivity extends Activity {
	private ArrayList<CharSequence> urls;
	/**
	 * Every load state falls back to the same placeholder; RGB_565 uses 2 bytes per pixel instead
	 * of the 4 used by ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_image_298)
			.showImageForEmptyUri(R.drawable.default_image_298)
			.showImageOnFail(R.drawable.default_image_298)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urls = getIntent().getCharSequenceArrayListExtra("image_urls");
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		setContentView(pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A missing extra leaves urls null, which yields an empty pager.
				return urls == null ? 0 : urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ImagePagerActivity.this);
				String url = urls.get(position).toString();
				// 相对路径加上图片服务器
				ImageLoader.getInstance().displayImage(url.startsWith("http") ? url : "http://image.shop.example/" + url, iv, options);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// This must follow setAdapter; ViewPager clamps an index beyond the last page to the last
		// one.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}
}

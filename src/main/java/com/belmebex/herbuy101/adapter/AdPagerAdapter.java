/*
 * Feeds a ViewPager with image pages from a list of URL strings, reporting Integer.MAX_VALUE pages
 * once a list is set so the pager can keep scrolling. Each page is an ImageView built on demand.
 * Its image is chosen by position modulo the list size and loaded through the shared ImageLoader,
 * and destroyItem removes the view again. updata has to run before the pager asks for pages, since
 * until then the count is zero. A tap reports a zero-based ad index to the callback given to
 * updata.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.view.RollAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdPagerAdapter extends PagerAdapter {
	private Context context;
    /**
     * When true, tap indexes are reduced modulo half the list size, as if the list held its ads
     * twice.
     */
    private boolean flag;
	private List<String> list;
	private  RollAdView.AdOnClickCallBack adOnClickCallBack;

    public AdPagerAdapter(Context context) {
        this.context = context;
    }
    public void updata(List<String> list, RollAdView.AdOnClickCallBack callBack,boolean flag_is) {
        this.list = list;
        this.adOnClickCallBack = callBack;
        this.flag = flag_is;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages. Any set list, even an empty one, gives Integer.MAX_VALUE
        // pages.
        return list == null ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
    	ImageView iv=null;
    	// With an empty list no view is added to the container and null is returned as the page
    	// object.
    	if(list.size()==0){
    		//没有图片
    		 return null;
    	}else{

	        iv = new ImageView(context);
	        iv.setScaleType(ImageView.ScaleType.FIT_XY);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_image_2)          // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.default_image_2)  // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.default_image_2)       // 设置图片加载或解码过程中发生错误显示的图片	
			.cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565)  
			.build();  
			// Pages cycle through the URLs, e.g. position 7 with 3 URLs shows list.get(1).
			ImageLoader.getInstance().displayImage(list.get(position % list.size()), iv, options);
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 int number;
                    if(flag){
                        // For example, 6 entries and position 8 give 8 % (6 / 2) = 2.
                        number = position % (list.size() / 2);
                    }else{
                        number = position % list.size();
                    }
                    adOnClickCallBack.adOnClick(number);
					// The computed index is also shown as a short toast.
					Toast.makeText(context, number + "", Toast.LENGTH_SHORT).show();
				}
			});
	        container.addView(iv);
    	}
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

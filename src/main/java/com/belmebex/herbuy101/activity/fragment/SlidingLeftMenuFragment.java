/*
 * Left menu that shows up to four category rows, each with a name and an icon. setTitle only
 * stores the category list, and updateLeftMenu then fills the rows from its first four entries or
 * hides all four rows when the list is null or empty. updateLeftMenu must run after onCreateView,
 * because it uses the views and the BitmapUtils set up there. Icons load through newBitmap, which
 * prefixes the image host to each entry's IconImagePath.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.CustomBitmapLoadCallBack;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import java.util.List;

import telromex.util.used.json.JsonMap;

/**
 * 左侧菜单 Fragment
 */

public class SlidingLeftMenuFragment extends Fragment{
	/**
	 * 左邊Text1
	 */
	private TextView menu_goods_class_1_tv;

	/**
	 * Text2
	 */
	private TextView menu_goods_class_2_tv;

	/**
	 * Text3
	 */
	private TextView menu_goods_class_3_tv;

	/**
	 * Text4
	 */
	private TextView menu_goods_class_4_tv;

	/**
	 * iv_iconimage1
	 */
	private ImageView iv_iconimage1;

	/**
	 * iv_iconimage2
	 */
	private ImageView iv_iconimage2;

	/**
	 * iv_iconimage3
	 */
	private ImageView iv_iconimage3;

	/**
	 * iv_iconimage4
	 */
	private ImageView iv_iconimage4;
	/**
	 * 分类数据
	 */
	private List<JsonMap<String, Object>> data_one;
	/**
	 * Only stores the reference; nothing on screen changes until updateLeftMenu is called.
	 */
	public void setTitle(List<JsonMap<String, Object>> list1) {
		this.data_one = list1;
	}	

	private BitmapUtils bitmapUtils;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left_fragment_layout, null);
		initView(view);
		// Built on the application context; bitmaps are decoded as RGB_565 and limited to the
		// screen size scaled down by 3.
		bitmapUtils = new BitmapUtils(getActivity().getApplicationContext());
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(getActivity()).scaleDown(3));
		return view;
	}

	private void initView(View view) {
		menu_goods_class_1_tv = (TextView) view.findViewById(R.id.menu_goods_class_1_tv);
		menu_goods_class_2_tv = (TextView) view.findViewById(R.id.menu_goods_class_2_tv);
		menu_goods_class_3_tv = (TextView) view.findViewById(R.id.menu_goods_class_3_tv);
		menu_goods_class_4_tv = (TextView) view.findViewById(R.id.menu_goods_class_4_tv);

		iv_iconimage1 = (ImageView) view.findViewById(R.id.iv_iconimage1);		
		iv_iconimage2 = (ImageView) view.findViewById(R.id.iv_iconimage2);	
		iv_iconimage3 = (ImageView) view.findViewById(R.id.iv_iconimage3);	
		iv_iconimage4 = (ImageView) view.findViewById(R.id.iv_iconimage4);	
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 刷新左側assembly
	 */
	public void updateLeftMenu() {

		// With fewer than four entries, get throws IndexOutOfBoundsException, which is caught.
		// Example: with two entries, rows 1 and 2 are filled and shown, get(2) throws, and rows 3
		// and 4 keep their previous state.
		if (data_one != null&& data_one.size()>0) {
			try {
				menu_goods_class_1_tv.setText(data_one.get(0).getStringNoNull("CategoryName"));
				newBitmap(iv_iconimage1, data_one.get(0).getStringNoNull("IconImagePath",""));
				((LinearLayout)menu_goods_class_1_tv.getParent()).setVisibility(View.VISIBLE);
				
				menu_goods_class_2_tv.setText(data_one.get(1).getStringNoNull("CategoryName"));
				newBitmap(iv_iconimage2, data_one.get(1).getStringNoNull("IconImagePath",""));
				((LinearLayout)menu_goods_class_2_tv.getParent()).setVisibility(View.VISIBLE);
				
				menu_goods_class_3_tv.setText(data_one.get(2).getStringNoNull("CategoryName"));
				newBitmap(iv_iconimage3, data_one.get(2).getStringNoNull("IconImagePath",""));
				((LinearLayout)menu_goods_class_3_tv.getParent()).setVisibility(View.VISIBLE);

				menu_goods_class_4_tv.setText(data_one.get(3).getStringNoNull("CategoryName"));
				newBitmap(iv_iconimage4, data_one.get(3).getStringNoNull("IconImagePath",""));
				((LinearLayout)menu_goods_class_4_tv.getParent()).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			((LinearLayout)menu_goods_class_1_tv.getParent()).setVisibility(View.GONE);
			((LinearLayout)menu_goods_class_2_tv.getParent()).setVisibility(View.GONE);
			((LinearLayout)menu_goods_class_3_tv.getParent()).setVisibility(View.GONE);
			((LinearLayout)menu_goods_class_4_tv.getParent()).setVisibility(View.GONE);
		}	
	}
	/**
	 * Does nothing for a null view or an empty path; otherwise it loads the host URL plus the
	 * relative path into the view, and any exception is only printed.
	 */
	public void newBitmap(final ImageView imageView,final String url) {
		try {
			if(null!=imageView){
				if(!"".equals(url)){
					bitmapUtils.display(imageView,"http://image.shop.example/"+url,new CustomBitmapLoadCallBack());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Fragment-based form of the same category/brand tab screen, where each tab is a fragment placed
 * in one FrameLayout. initViews binds the views, routes all four clicks to one listener and
 * creates both fragments. On recreation it takes over fragments the FragmentManager restored under
 * the tags "classify" and "brand" instead of adding new copies. The category fragment is added at
 * start; the brand fragment is added on the first brand-tab tap, and later taps only show one
 * fragment and hide the other.
 */
package com.belmebex.herbuy101.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.fragment.BrandFragment;
import com.belmebex.herbuy101.activity.fragment.ClassifyFragment;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;

public class ProductClassNewActivity extends BaseActivity{
	
	private ImageView class_iv_back;
	private ImageView class_iv_search;
	private TextView tv_brand_tab;
	private TextView tv_class_tab;
	private FrameLayout framelayout;
	private ClassifyFragment classifyFragment;
	private BrandFragment brandFragment;
	private FragmentManager fm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_class_new);
		ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(this);
		notificationBar.setStateBarColor(getResources().getColor(R.color.title_home));
		initViews();
	}
   private void initViews() {
	   class_iv_back = (ImageView) findViewById(R.id.class_iv_back);
	   tv_brand_tab = (TextView) findViewById(R.id.tv_brand_tab);
	   tv_class_tab = (TextView) findViewById(R.id.tv_class_tab);
	   class_iv_search = (ImageView) findViewById(R.id.class_iv_search);
	   framelayout = (FrameLayout) findViewById(R.id.framelayout);
	   
	   class_iv_back.setOnClickListener(click);
	   class_iv_search.setOnClickListener(click);
	   tv_brand_tab.setOnClickListener(click);
	   tv_class_tab.setOnClickListener(click);
	   
	   /** 默认加载fragment */ 
	   classifyFragment = new ClassifyFragment(this);
	   brandFragment = new BrandFragment(this);
	   fm=getSupportFragmentManager();
	   /** 重建时用系统恢复的fragment，不再添加 */
	   if (fm.findFragmentByTag("brand") != null) brandFragment = (BrandFragment) fm.findFragmentByTag("brand");
	   // Only a fresh start adds the category fragment; a restored one is already in the
	   // container.
	   if (fm.findFragmentByTag("classify") != null) classifyFragment = (ClassifyFragment) fm.findFragmentByTag("classify");
	   else fm.beginTransaction().add(R.id.framelayout, classifyFragment, "classify").commit();
}
	/**
	 * One listener serves back, search and both tab labels, switching on the clicked view's id.
	 */
	android.view.View.OnClickListener click = new android.view.View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.class_iv_back:
			finish();
			break;
		case R.id.class_iv_search:
			Intent intent = new Intent(mContext, SearchProductActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_brand_tab://品牌
			tv_class_tab.setBackgroundResource(0);
			tv_brand_tab.setBackgroundResource(R.drawable.tab_square_left);
			tv_class_tab.setTextAppearance(ProductClassNewActivity.this,
					R.style.all_view_top_16titletext);
			tv_brand_tab.setTextAppearance(ProductClassNewActivity.this,
					R.style.all_view_top_titletext_white);
			// The first brand tap adds the fragment under the "brand" tag so a recreated activity
			// can find it again; later taps just show it.
			if (!brandFragment.isAdded()) {
				fm.beginTransaction().add(R.id.framelayout,	brandFragment, "brand").commit();
			} else {
				fm.beginTransaction().show(brandFragment).commit();
			}
			// The category fragment is hidden in its own transaction after the brand fragment is
			// added or shown.
			fm.beginTransaction().hide(classifyFragment).commit();
			break;
		case R.id.tv_class_tab://分类
			tv_class_tab.setBackgroundResource(R.drawable.tab_square_right);
			tv_brand_tab.setBackgroundResource(0);
			tv_class_tab.setTextAppearance(ProductClassNewActivity.this,
					R.style.all_view_top_titletext_white);
			tv_brand_tab.setTextAppearance(ProductClassNewActivity.this,
					R.style.all_view_top_16titletext);
			if (!classifyFragment.isAdded()) {
				fm.beginTransaction().add(R.id.framelayout,	classifyFragment).commit();
			} else {
				fm.beginTransaction().show(classifyFragment).commit();
			}
			// The brand fragment is hidden only once it has been added, since before the first
			// brand tap there is nothing to hide.
			if (brandFragment.isAdded()) fm.beginTransaction().hide(brandFragment).commit();
			break;

		default:
			break;
		}
	}
};
}

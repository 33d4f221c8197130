/*
 * Switches between two child fragments, ClassifyFragment and BrandFragment, inside
 * R.id.framelayout. The tab buttons and underline views come from the activity's buy_now_layout.
 * After the view is created, initView reuses any fragments the child FragmentManager already holds
 * by tag, otherwise adds the classify fragment, then marks the classify tab as selected. Each tab
 * click shows its own fragment, adding it on first use, and hides the other.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.HomePageActivity;

public class FlashSaleFragmentNew extends Fragment {
	private View line1;
	private View line2;
	private RelativeLayout classify;//分类
	private RelativeLayout brand;//品牌
	private ClassifyFragment classifyFragment;
	private BrandFragment brandFragment;
	private FragmentManager fm;
	private HomePageActivity activity;
	private LinearLayout layout;
	
	public FlashSaleFragmentNew() {
	}
	
	/**
	 * The layout argument is stored, but initView replaces it with the activity's buy_now_layout.
	 */
	public FlashSaleFragmentNew(HomePageActivity activity,LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}
	
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_flashsale_fragment, null);
	}

	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView runs here, once the view exists, since child fragments are added into
		// R.id.framelayout.
		initView();
	}
	
	private void initView() {
		classifyFragment = new ClassifyFragment(getActivity());
		brandFragment = new BrandFragment(activity);
		// Child fragments belong to this fragment's own FragmentManager, so after recreation the
		// lookups below find them again by tag.
		fm = getChildFragmentManager();
		//视图或页面重建时用已有的fragment，不再添加
		if (fm.findFragmentByTag("brand") != null) brandFragment = (BrandFragment) fm.findFragmentByTag("brand");
		if (fm.findFragmentByTag("classify") != null) classifyFragment = (ClassifyFragment) fm.findFragmentByTag("classify");
		else fm.beginTransaction().add(R.id.framelayout, classifyFragment, "classify").commit();
		layout = (LinearLayout) getActivity().findViewById(R.id.buy_now_layout);
		classify = (RelativeLayout) layout.findViewById(R.id.classify);
		brand = (RelativeLayout) layout.findViewById(R.id.brand);
		line1 = layout.findViewById(R.id.line1);
		line2 = layout.findViewById(R.id.line2);
		// Classify starts selected, matching the fragment shown first.
		line1.setVisibility(View.VISIBLE);
		line2.setVisibility(View.INVISIBLE);
		classify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					line1.setVisibility(View.VISIBLE);
					line2.setVisibility(View.INVISIBLE);
					if(!classifyFragment.isAdded()){
						//如果这个fragment没有被添加.就进行添加.要不每次都加载.
						fm.beginTransaction().add(R.id.framelayout, classifyFragment).commit();
					}else{
						//如果fragment已经被添加.直接显示出来就OK.
						fm.beginTransaction().show(classifyFragment).commit();
					}
					// Brand is hidden only once it has been added.
					if (brandFragment.isAdded()) fm.beginTransaction().hide(brandFragment).commit();
				
			}
		});
		
		brand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					line1.setVisibility(View.INVISIBLE);
					line2.setVisibility(View.VISIBLE);
					if(!brandFragment.isAdded()){
						// Brand is added with its tag on first click, which lets initView find it
						// after recreation.
						fm.beginTransaction().add(R.id.framelayout, brandFragment, "brand").commit();
					}else{
						fm.beginTransaction().show(brandFragment).commit();
					}
					fm.beginTransaction().hide(classifyFragment).commit();
				
			
			}
		});
	}

}

/*
 * Pager adapter that serves fragments from a fixed list by position, so page order and page count
 * follow the list passed to the constructor.
 */
package com.belmebex.herbuy101.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment页面适配器：每页是列表中的一个Fragment
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}

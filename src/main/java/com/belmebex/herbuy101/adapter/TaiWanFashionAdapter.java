/*
 * Adds nothing to MyFragmentAdapter; each page is the fragment at that position in the supplied
 * list.
 */
package com.belmebex.herbuy101.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 台湾时尚三个页面的适配器（同MyFragmentAdapter）
 */
public class TaiWanFashionAdapter extends MyFragmentAdapter {

	public TaiWanFashionAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}

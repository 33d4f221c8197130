/*
 * Adds nothing to MyFragmentAdapter; pages come straight from the fragment list given to the
 * constructor.
 */
package com.belmebex.herbuy101.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 我的订单各页的适配器（同MyFragmentAdapter）
 */
public class CutomerFragment extends MyFragmentAdapter {

	public CutomerFragment(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}

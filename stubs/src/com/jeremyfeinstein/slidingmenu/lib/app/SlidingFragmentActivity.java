// Replacement: SlidingMenu's SlidingFragmentActivity — a support FragmentActivity whose behind view is laid over the content.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup.LayoutParams;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	/** 这里不碰窗口：子类在 super.onCreate 之后才 requestWindowFeature */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
		// The menu is overlaid with addContentView, whereas the library attaches it in
		// onPostCreate through SlidingActivityHelper.
		if (mSlidingMenu.getParent() == null) addContentView(mSlidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}

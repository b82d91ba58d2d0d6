package com.lorrevex.aisteps.ui.activity;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;

import unnamed.AccountSwitchListener;

final class MainActivity$2 extends ViewPager.SimpleOnPageChangeListener {
	
	MainActivity$2(MainActivity activity, ActionBar actionBar) {
					this.activity = activity;
					this.actionBar = actionBar;
				}

	final ActionBar	actionBar;
	final MainActivity	activity;

	/**
	 * Keeps the selected tab and the title in step with swipes and tells the new page it is
	 * active. Every page must implement AccountSwitchListener or the cast throws.
	 */
	@Override
	public final void onPageSelected(int position) {
		actionBar.setSelectedNavigationItem(position);
		((AccountSwitchListener) activity.pagerAdapter.getItem(position)).onAccountSwitched(true);
		actionBar.setTitle(activity.pagerAdapter.getPageTitle(position));
	}
}

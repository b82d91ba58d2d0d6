/*
 * Feeds a ViewPager from the controller's fragments list, read on every call, so pages added to
 * that list appear after notifyDataSetChanged; page titles are always empty.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

final class RecentsPagerAdapter extends FragmentStatePagerAdapter {
	final RecentsPagerController controller;

	public RecentsPagerAdapter(RecentsPagerController recentsPagerController, FragmentManager fm) {
		super(fm);
		controller = recentsPagerController;
	}

	@Override
	public Fragment getItem(int i) {
		return controller.fragments.get(i);
	}

	@Override
	public int getCount() {
		return controller.fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
}

/*
 * Pager over the fragments array of ProAccountCreationActivity, with empty page titles.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorrevex.aisteps.ui.activity.ProAccountCreationActivity;

public final class ProAccountPagerAdapter extends FragmentStatePagerAdapter {
	final ProAccountCreationActivity activity;
	private int pageCount;

	public ProAccountPagerAdapter(ProAccountCreationActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = activity;
		// The page count is read once here, but getItem indexes the array on every call, so the
		// array must stay at least this long.
		pageCount = activity.fragments.length;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Fragment getItem(int position) {
		return activity.fragments[position];
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
}

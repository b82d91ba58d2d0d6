/*
 * Serves a given fragment list as pager pages and records, at construction, the positions of the
 * dial pad, blog, category and recent pages for callers. It also tracks which page the pager
 * shows.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.lorrevex.aisteps.ui.blog.AiShareFragment;
import com.lorrevex.aisteps.ui.recents.RecentEventFragment;

import java.util.List;

/**
 * Pager over a fixed fragment list. Titles and tab types come from casting each fragment to
 * ValueRange, so every fragment must implement it.
 */
public final class TabPagerAdapter extends FragmentStatePagerAdapter implements TabPageSource {
    /**
     * Defaults to 1 when the list has no CategoryFragment; the other indexes default to 0, and
     * hasDialpad defaults to false.
     */
    public int extraIndex = 1;
    public int dialpadIndex;
    public int recentIndex;
    public int blogIndex;
	public boolean hasDialpad;
	/**
	 * The page the pager shows, as it last reported through setPrimaryItem.
	 */
	public int currentPosition;
	public List<Fragment> fragments;
	private Context context;
	public TabPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.context = context;
		this.fragments = fragments;
		// A null list and null entries are skipped. If one kind appears more than once, the last
		// instance scanned sets the index.
		if (this.fragments != null) {
			for (Fragment fragment : this.fragments) {
				if (fragment != null) {
					if (fragment instanceof DialpadFragment) {
                        this.dialpadIndex = this.fragments.indexOf(fragment);
						hasDialpad = true;
                    } else if (fragment instanceof AiShareFragment) {
                        this.blogIndex = this.fragments.indexOf(fragment);
                    } else if (fragment instanceof CategoryFragment) {
                        this.extraIndex = this.fragments.indexOf(fragment);
                    } else
                    if (fragment instanceof RecentEventFragment) {
                        this.recentIndex = this.fragments.indexOf(fragment);
                    }
				}
			}
		}
	}

	@Override
	public int getTabType(int position) {
		// For DialpadFragment this is its drawable id, R.drawable.dialpad.
		return ((ValueRange) fragments.get(position)).getMinValue();
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Set after the superclass call each time the pager reports its primary page, so the value
		// follows the page shown.
		currentPosition = position;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The page's getMaxValue is used as a string resource id, for example R.string.tab_dialpad
		// for the dial pad.
		return context.getString(((ValueRange) fragments.get(position)).getMaxValue());
	}
}

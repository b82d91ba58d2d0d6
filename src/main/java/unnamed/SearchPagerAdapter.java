/*
 * Supplies the two tabs of a search screen, events at position 0 and professionals at position 1,
 * both created up front with the same search text. Each fragment gets the text under the argument
 * key its own onCreate reads, so the keys here and there must stay in step.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrevex.aisteps.R;

import java.util.ArrayList;
import java.util.List;

public final class SearchPagerAdapter extends FragmentPagerAdapter {

	private Context context;
	private List<Fragment> fragments;

	public SearchPagerAdapter(Context context, FragmentManager fm, String searchText) {
		super(fm);

		this.context = context;
		this.fragments = new ArrayList<Fragment>();

		EventSearchFragment eventSearchFragment = new EventSearchFragment();
		Bundle eventArgs = new Bundle();
		eventArgs.putString("EXTRA_EVENTS", searchText);
		eventSearchFragment.setArguments(eventArgs);
		this.fragments.add(eventSearchFragment);

		ProfessionalSearchFragment professionalSearchFragment = new  ProfessionalSearchFragment();
		Bundle professionalArgs = new Bundle();
		professionalArgs.putString("EXTRA_SEARCH_STRING", searchText);
		professionalSearchFragment.setArguments(professionalArgs);
		this.fragments.add(professionalSearchFragment);
	}

	@Override
	public final int getCount() {
		return this.fragments.size();
	}

	@Override
	public final Fragment getItem(int position) {
		// Returns the prebuilt instances; FragmentPagerAdapter calls this only when it has no
		// fragment for that position yet.
		return this.fragments.get(position);
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		if (position == 0) {
			return this.context.getString(R.string.events_label);
		}

		if (position == 1) {
			return this.context.getString(R.string.professionals_label);
		}

		// Any position other than 0 or 1 gets an empty title.
		return "";
	}

}

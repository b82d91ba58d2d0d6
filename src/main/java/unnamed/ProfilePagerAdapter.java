/*
 * Builds four profile pages for one user id in the constructor and returns those same instances by
 * position. Page titles follow the fixed order details, posts, events, materials. Each page gets
 * the user id through its arguments Bundle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.blog.AiShareFragment;
import com.lorrevex.aisteps.ui.blog.AiShareFragment.ComesFrom;
import com.lorrevex.aisteps.ui.contacts.ProfessionalDetailsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that supplies the fragments of a professional's profile pages.
 */
public final class ProfilePagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments = new ArrayList<Fragment>();

	private Context context;
	

	public ProfilePagerAdapter(final Context context, final FragmentManager fragmentManager, final String userId) {

		super(fragmentManager);
		this.context = context;

		// 1st fragment
		final Bundle detailsParams = new Bundle();
		ProfessionalDetailsFragment detailsFragment = new ProfessionalDetailsFragment();
		detailsParams.putString("EXTRA_USER_ID", userId);
		detailsFragment.setArguments(detailsParams);
		fragments.add(detailsFragment);

		// 2nd fragment
		final AiShareFragment shareFragment = new AiShareFragment();
		final Bundle shareParams = new Bundle();
		shareParams.putString("EXTRA_USER_ID", userId);
		// The posts page is also told that it was opened from a contact profile.
		shareParams.putParcelable("EXTRA_COMES_FROM", ComesFrom.CONTACT_PROFILE);
		shareFragment.setArguments(shareParams);
		fragments.add(shareFragment);

		// 3rd fragment
		EventsFragment eventsFragment = new EventsFragment();
		final Bundle eventParams = new Bundle();
		eventParams.putString(EventsFragment.userIdKey, userId);
		eventsFragment.setArguments(eventParams);
		fragments.add(eventsFragment);
		
		//4th fragment, shares the events bundle
		ProMaterialsFragment promaterialsFragment = new ProMaterialsFragment();
		// EventsFragment.userIdKey is also "EXTRA_USER_ID", so this rewrites the same key with the
		// same value in the Bundle that both fragments now hold.
		eventParams.putString("EXTRA_USER_ID", userId);
		promaterialsFragment.setArguments(eventParams);
		fragments.add(promaterialsFragment);

	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the prebuilt fragments; a position outside 0 to 3 makes the list throw
		// IndexOutOfBoundsException.
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Position 2 gives the events label; any position past 3 gets an empty title.
		return position == 0 ? context.getString(R.string.details) : (position == 1 ? context
				.getString(R.string.posts) :(position == 2 ? 
				context.getString(R.string.events_label): (position == 3 ? context.getString(R.string.materials_label):"")));
	}

}

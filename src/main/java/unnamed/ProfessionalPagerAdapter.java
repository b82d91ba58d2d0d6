/*
 * Supplies a view pager with three pages for one user: details, events and materials. Each page
 * receives the user id through its arguments. The list order sets both the page that getItem
 * returns and the title chosen in getPageTitle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.contacts.ProfessionalDetailsFragment;

import java.util.ArrayList;
import java.util.List;

public final class ProfessionalPagerAdapter extends FragmentPagerAdapter {
  /**
   * A list of the visible fragments in the pager.
   */
  private List<Fragment> fragments = new ArrayList<Fragment>();
  /**
   * Used only to resolve the page title strings.
   */
  private Context context;

  /**
   * Creates a new adapter for the pager.
   *
   * @param fragmentManager a fragment manager required for the {@link FragmentPagerAdapter}
   */
  public ProfessionalPagerAdapter(final Context context, final FragmentManager fragmentManager, final String userId) {
    super(fragmentManager);
    this.context = context;

    ProfessionalDetailsFragment professionalDetailsFragment = new ProfessionalDetailsFragment();
    Bundle arguments = new Bundle();
    arguments.putString("EXTRA_USER_ID", userId);
    professionalDetailsFragment.setArguments(arguments);

    // This is page 0, which getPageTitle labels as details.
    fragments.add(professionalDetailsFragment);

    EventsFragment eventsFragment = new EventsFragment();
    arguments = new Bundle();
    arguments.putString(EventsFragment.userIdKey, userId);
    eventsFragment.setArguments(arguments);

    fragments.add(eventsFragment);

    MaterialsFragment materialsFragment = new MaterialsFragment();
    // arguments still refers to the events Bundle, so the materials fragment shares it, now with
    // this extra key added.
    arguments.putString("EXTRA_USER_ID", userId);
    materialsFragment.setArguments(arguments);

    fragments.add(materialsFragment);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }


  @Override
  public Fragment getItem(final int index) {
    return fragments.get(index);
  }


  @Override
  public CharSequence getPageTitle(final int position) {
    // Any position past 2 gets an empty title.
    return position == 0 ? context.getString(R.string.my_details) :
            position == 1 ? context.getString(R.string.my_events) :
                position == 2 ? context.getString(R.string.my_materials) : "";
  }
}

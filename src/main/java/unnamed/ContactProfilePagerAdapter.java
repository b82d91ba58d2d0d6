/*
 * Supplies the pages of a contact profile pager. The first page is a details page built from the
 * given UserInfo, followed by a posts page for that user when the contact allows blog viewing.
 * Pages are created once in the constructor and kept in a list, so getCount returns 1 or 2.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.blog.AiShareFragment;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of fragment pager adapter for contact profile.
 *
 */
public final class ContactProfilePagerAdapter extends FragmentPagerAdapter {

    /**
     * UserService instance - injected with RoboGuice
     */
    @Inject
    private UserService userService;

    /**
     * Used only to resolve page title strings.
     */
    private Context context;

    /**
     * Collection of fragments.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public ContactProfilePagerAdapter(final Context context, final FragmentManager fragmentManager, final UserInfo userInfo) {
        super(fragmentManager);
        this.context = context;

        final ContactDetailsFragment contactDetailsFragment = new ContactDetailsFragment();
        final Bundle arguments = new Bundle();
        arguments.putSerializable("EXTRA_USER_INFO", userInfo);
        contactDetailsFragment.setArguments(arguments);
        fragments.add(contactDetailsFragment);

        // Without blog access the adapter holds only the details page.
        if (userInfo.allowViewBlog()) {
            final AiShareFragment posts = new AiShareFragment();
            final Bundle arguments1 = new Bundle();
            arguments1.putString("EXTRA_USER_ID", userInfo.getCustomerPk());
            arguments1.putParcelable("EXTRA_COMES_FROM", AiShareFragment.ComesFrom.CONTACT_PROFILE);
            posts.setArguments(arguments1);
            fragments.add(posts);
        }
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
    public CharSequence getPageTitle(int position) {
        // Titles follow position: 0 gives the details title, 1 the posts title, and anything else
        // an empty string.
        if (position == 0) {
            return context.getString(R.string.details);
        } else if (position == 1) {
            return context.getString(R.string.posts);
        } else {
            return "";
        }
    }
}

package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.blog.AiShareFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the signed-in user's own standard profile: the details, the user's own posts, then the
 * events the user has booked.
 * The contact-profile adapter's twin, except that the posts page is always there and opens as
 * the user's own feed (USER_PROFILE).
 */
public final class UserProfilePagerAdapter extends FragmentPagerAdapter {

    private Context context;

    private List<Fragment> fragments = new ArrayList<Fragment>();

    public UserProfilePagerAdapter(final Context context, final FragmentManager fragmentManager, final UserInfo userInfo) {
        super(fragmentManager);
        this.context = context;

        final ContactDetailsFragment detailsFragment = new ContactDetailsFragment();
        final Bundle arguments = new Bundle();
        arguments.putSerializable("EXTRA_USER_INFO", userInfo);
        detailsFragment.setArguments(arguments);
        fragments.add(detailsFragment);

        final AiShareFragment posts = new AiShareFragment();
        final Bundle postArguments = new Bundle();
        postArguments.putString("EXTRA_USER_ID", userInfo.getCustomerPk());
        postArguments.putParcelable("EXTRA_COMES_FROM", AiShareFragment.ComesFrom.USER_PROFILE);
        posts.setArguments(postArguments);
        fragments.add(posts);

        // The events the user has booked.
        final EventsProFragment events = new EventsProFragment();
        final Bundle eventArguments = new Bundle();
        eventArguments.putString(EventsProFragment.userIdExtra, userInfo.getCustomerPk());
        events.setArguments(eventArguments);
        fragments.add(events);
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
        if (position == 0) {
            return context.getString(R.string.details);
        } else if (position == 1) {
            return context.getString(R.string.posts);
        } else if (position == 2) {
            return context.getString(R.string.my_events);
        } else {
            return "";
        }
    }
}

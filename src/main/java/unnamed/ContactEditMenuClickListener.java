/*
 * Opens the profile editor from the contact details menu for a result that
 * ContactDetailsFragment.onActivityResult reads.
 */
package unnamed;

import android.content.Intent;
import android.view.MenuItem;

import com.lorrevex.aisteps.ui.profile.std.UserProfileEditActivity;

final class ContactEditMenuClickListener implements MenuItem.OnMenuItemClickListener {

    private final ContactDetailsFragment fragment;

    ContactEditMenuClickListener(ContactDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // start activity for result
        Intent switchActivityIntent = new Intent(fragment.context, UserProfileEditActivity.class);
        // The fragment does not check request code 1 and handles any result. Returning false
        // leaves the click unconsumed for normal menu processing.
        fragment.startActivityForResult(switchActivityIntent, 1);
        return false;
    }
}

/*
 * Hosts the fragment that lists phonebook contacts the user may want to invite. It places the
 * fragment directly in the window's content view and, after recreation, finds it again by that
 * same ID. Back navigation to MainActivity is held off while the fragment still has loaders
 * running.
 */
package com.lorrevex.aisteps.ui.contacts.phonebook;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.MainActivity;

import roboguice.activity.RoboFragmentActivity;

import unnamed.PhonebookContactsListFragment;

public class PhonebookContactsListActivity extends RoboFragmentActivity {

    private static final String TAG = PhonebookContactsListActivity.class.getCanonicalName();

    // The main fragment of this Activity
    private PhonebookContactsListFragment contactsFragment;

    @Override
    public void onBackPressed() {
        // While the fragment's loaders are still running, back presses are ignored. Once they
        // finish, back starts MainActivity rather than finishing this activity.
        if (!contactsFragment.getLoaderManager().hasRunningLoaders()) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the window feature is set before any content is
        // attached to the window.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.people_you_want_to_invite_label));
        }

        // Instantiate the main fragment and add it to the Activity, or reuse the restored one
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            contactsFragment = new PhonebookContactsListFragment();
            supportFragmentManager.beginTransaction().add(android.R.id.content, contactsFragment)
                    .commit();
        } else {
            // On recreation the fragment manager has already restored the fragment, so the field
            // is re-bound to it by its container ID instead of creating a duplicate.
            contactsFragment = (PhonebookContactsListFragment) supportFragmentManager
                    .findFragmentById(android.R.id.content);
        }

        final Intent intent = getIntent();
        Intent.ACTION_SEARCH.equals(intent.getAction());
    }

    @Override
    public boolean onSearchRequested() {

        return super.onSearchRequested();
    }
}

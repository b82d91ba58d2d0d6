/*
 * Hosts a contact's gallery. It sets the action bar title when an action bar exists and, on first
 * creation only, adds a ContactGalleryFragment that receives EXTRA_USER_ID from the launching
 * intent.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.app.ActionBar;
import android.os.Bundle;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;

import unnamed.ContactGalleryFragment;

/**
 * Displays a contact's gallery.
 */
public class ContactDetailsGalleryActivity extends BaseRoboFragmentActivity {

	private static final String TAG = ContactDetailsGalleryActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_details_gallery);
		// Set the action bar title.
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setTitle(getString(R.string.gallery));
		}

		// Passed on unchanged, including null if the caller omitted the extra.
		String userId = getIntent().getStringExtra("EXTRA_USER_ID");

		// On recreation the fragment manager restores the earlier fragment, so adding another
		// would stack a duplicate.
		if (savedInstanceState == null) {
			ContactGalleryFragment galleryFragment = new ContactGalleryFragment();
			Bundle args = new Bundle();
			args.putString("EXTRA_USER_ID", userId);
			galleryFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.container, galleryFragment).commit();
		}
	}
}

/*
 * Shows the profile settings screen, using the profile privacy fragment for a pro user and the
 * plain privacy fragment otherwise.
 */
package com.lorrevex.aisteps.ui.settings;

import android.app.ActionBar;
import android.os.Bundle;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.user.UserService;

import roboguice.fragment.RoboFragment;

import unnamed.PrivacySettingsFragment;
import unnamed.ProfilePrivacySettingsFragment;

public class ProfileSettingsActivity extends BaseRoboFragmentActivity
{
	@Inject
	private UserService userService;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_settings);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.profile_settings);


		final RoboFragment fragment;

		// Decided from UserService on each creation.
		if (userService.isProSelected())
		{
			fragment = ProfilePrivacySettingsFragment.newInstance();
		}
		else
		{
			fragment = PrivacySettingsFragment.newInstance();
		}

		// Added only on a first launch; after recreation the restored fragment stays, even if the
		// pro selection has changed since.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}
}

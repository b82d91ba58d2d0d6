/*
 * Shows the AiShare settings screen, picking the privacy fragment for a pro user and the standard
 * fragment otherwise.
 */
package com.lorrevex.aisteps.ui.settings;

import android.app.ActionBar;
import android.os.Bundle;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.user.UserService;

import roboguice.fragment.RoboFragment;

import unnamed.AiSharePrivacySettingsFragment;
import unnamed.AiShareStdSettingsFragment;

public class AiShareSettingsActivity extends BaseRoboFragmentActivity
{
	@Inject
	private UserService userService;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ai_share_settings);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.aishare_settings);

		final RoboFragment fragment;

		// The choice is read from UserService each time the activity is created.
		if ( 	userService.isProSelected()	){
			fragment = AiSharePrivacySettingsFragment.newInstance();
		}
		else {
			fragment = AiShareStdSettingsFragment.newInstance();
		}

		// On recreation the fragment manager restores the fragment it already holds, so the newly
		// built fragment is added only on a first launch and is otherwise discarded.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

}

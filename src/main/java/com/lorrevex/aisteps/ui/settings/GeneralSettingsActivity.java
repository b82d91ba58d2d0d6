/*
 * Shows the general settings screen by placing a GeneralSettingsFragment in the container.
 */
package com.lorrevex.aisteps.ui.settings;

import android.app.ActionBar;
import android.os.Bundle;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;

import unnamed.GeneralSettingsFragment;

public class GeneralSettingsActivity extends BaseRoboFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_settings);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.general_settings);


		final GeneralSettingsFragment  fragment = new GeneralSettingsFragment();



		// Skipped on recreation because the fragment manager restores the existing fragment, which
		// avoids stacking a second copy.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}
}

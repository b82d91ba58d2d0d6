/*
 * Shows the top-level settings screen by placing a SettingsFragment in the container.
 */
package com.lorrevex.aisteps.ui.settings;

import android.app.ActionBar;
import android.os.Bundle;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;

import unnamed.SettingsFragment;

public class SettingsActivity extends BaseRoboFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getString(R.string.settings));
		
		// Guarded so that recreation keeps the restored fragment instead of adding another.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.container, new SettingsFragment()).commit();
	}

}

/*
 * Hosts the change-number screen: sets the layout and action bar title, then places a
 * PhoneChangeFragment in the container view.
 */
package com.lorrevex.aisteps.ui.profile.std;

import android.os.Bundle;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;

import unnamed.PhoneChangeFragment;

public class PhoneChangeActivity extends BaseRoboFragmentActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_change);

		getActionBar().setTitle(R.string.change_number);

		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores it and a second add would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PhoneChangeFragment()).commit();
		}

	}	

}

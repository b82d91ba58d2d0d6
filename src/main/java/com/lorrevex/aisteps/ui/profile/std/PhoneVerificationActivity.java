/*
 * Hosts the phone verification step by reading the mobile number from the launching intent under
 * the key held in mobileNumberExtra and passing it to a new PhoneVerificationFragment in the
 * container.
 */
package com.lorrevex.aisteps.ui.profile.std;

import android.os.Bundle;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;

import unnamed.PhoneVerificationFragment;

public class PhoneVerificationActivity extends BaseRoboFragmentActivity {
	public static String mobileNumberExtra = "MOBILE_NUMBER_EXTRA";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_verification);

        // Both the title and the fragment are set up only on first creation, since the fragment
        // manager restores the fragment on recreation and a second add would duplicate it.
        if(savedInstanceState == null) {
        	getActionBar().setTitle(R.string.change_number);
        	String mobileNo = getIntent().getStringExtra(mobileNumberExtra);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PhoneVerificationFragment.newInstance(mobileNo)).commit();
        }
		
	}
}

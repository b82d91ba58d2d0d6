/*
 * Shows which of three social sites the user has linked for syncing. Each time the screen resumes
 * it asks the sync web service for the user's connections. The response listener then calls the
 * three setup methods, which mark each row connected or not and wire it to that site's settings
 * screen.
 */
package com.lorrevex.aisteps.ui.blog;

import android.os.Bundle;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.FacebookSyncWebService;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.user.UserService;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_sync_settings)
public class SyncSettingsActivity extends BaseRoboFragmentActivity {

	final static String TAG = SyncSettingsActivity.class.getCanonicalName();

	@Inject
	UserService userService;

	@Inject
	private FacebookSyncWebService facebookSyncWebService;
	
	/**
	 * Called from the response listener; setOnClickListener replaces the row's listener, so
	 * repeated loads do not stack listeners.
	 */
	static void setupFacebookSync(SyncSettingsActivity activity, boolean connected) {
		SocialNetworkLayout smFacebook = (SocialNetworkLayout) activity.findViewById(R.id.soc_sync_facebook);
		smFacebook.setConnected(connected);
		smFacebook.setOnClickListener(new SyncSettingsActivity$5(activity));
	}

	static void setupLiveJournalSync(SyncSettingsActivity activity, boolean connected) {
		SocialNetworkLayout smLivejournal = (SocialNetworkLayout) activity.findViewById(R.id.soc_sync_livejournal);
		smLivejournal.setConnected(connected);
		smLivejournal.setOnClickListener(new SyncSettingsActivity$4(activity));
	}

	static void setupTwitterSync(SyncSettingsActivity activity, boolean connected) {
		SocialNetworkLayout smTwitter = (SocialNetworkLayout) activity.findViewById(R.id.soc_sync_twitter);
		smTwitter.setConnected(connected);
		smTwitter.setOnClickListener(new SyncSettingsActivity$3(activity));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.sync));
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Loading in onResume rather than onCreate refreshes the rows after the user returns from
		// a site's settings screen.
		facebookSyncWebService.getSocialConnections(userService.getUserId(),
				new SyncSettingsActivity$1(this), new SyncSettingsActivity$2(this));
	}
}

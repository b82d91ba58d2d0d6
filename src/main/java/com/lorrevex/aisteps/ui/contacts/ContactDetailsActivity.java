/*
 * Shows one contact's profile from the UserInfo passed in the launching intent. It fills in the
 * name and avatar, loads the counters and, once they arrive, records that the current user viewed
 * the profile. It also sets up the tabbed pager and the gallery link. The options menu offers add,
 * remove or block depending on the contact's invite and confirm flags. Each of these sends one
 * request, and on success the shared notifyContactsChanged path broadcasts the change and closes
 * the screen. While resumed, and only for confirmed contacts when pro mode is off, a presence
 * receiver updates the status icon; onPause removes it under the same condition.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.enums.Profile;
import com.lorrevex.aisteps.rest.AddRemoveContactWebService;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.DisplayNameService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.rest.entity.PresenceResponse;
import com.lorrevex.aisteps.rest.entity.PresenceStatus;
import com.lorrevex.aisteps.rest.entity.user.Counter;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.user.UserService;
import com.viewpagerindicator.TabPageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.ContactProfilePagerAdapter;
import unnamed.ActivityErrorListener;
import unnamed.CommonUtils;
import unnamed.FragmentResponseListener;
import unnamed.JacksonRequest;
import unnamed.MultipartPostRequest;
import unnamed.PostParameter;
import unnamed.PresenceStatusService;

/**
 * An activity representing a single Contact display screen. 
 */
@ContentView(R.layout.activity_contact_details)
public class ContactDetailsActivity extends BaseRoboFragmentActivity {

	final static String TAG = ContactDetailsActivity.class.getName();

	/**
	 * Shown only for a contact that is both confirmed and invited, and its image is set by the
	 * presence receiver.
	 */
	@InjectView(R.id.contact_details_indicator)
	ImageView statusIcon;
	@InjectView(R.id.contact_details_name)
	private TextView nameView;
	@InjectView(R.id.contact_details_image)
	private ImageView avatarView;
	@InjectView(R.id.contact_details_post_count)
	TextView postCountView;
	@InjectView(R.id.contact_details_view_count)
	TextView viewCountView;
	@InjectView(R.id.contact_details_friend_count)
	TextView friendCountView;
	@InjectView(R.id.contact_details_photo_count)
	TextView photoCountView;
	@InjectView(R.id.contact_details_following_count)
	TextView followingCountView;
	@InjectView(R.id.contact_details_gallery)
	private TextView galleryView;
	@Inject
	private PresenceStatusService presenceService;
	@Inject
	private UserService userService;
	@Inject
	private ContactsWebService contactsWebService;
	@Inject
	private AddRemoveContactWebService addRemoveContactWebService;
	@Inject
	UserInfoWebService userInfoWebService;
	private PresenceStatusListener presenceListener;

	/**
	 * Set once in onCreate from the intent extra and then read by the menu, pause/resume and the
	 * receiver, so every later callback relies on it being non-null.
	 */
	UserInfo userInfo;

	@Inject
	private DisplayNameService displayNameService;

	/**
	 * Common success path for add, remove and block: it sends two broadcasts so other screens can
	 * reset their contact lists, reports RESULT_OK to the caller and closes this screen.
	 */
	protected final void notifyContactsChanged() {
		sendBroadcast(new Intent("RESET_LIST"));
		sendBroadcast(new Intent("com.lorrevex.aisteps.CONTACTS_CHANGED"));
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenceListener = new PresenceStatusListener();
		getActionBar().setTitle(getString(R.string.title_activity_contact_details));

		// The extra is required, because a missing value makes the next line throw a
		// NullPointerException.
		userInfo = (UserInfo) getIntent().getSerializableExtra("EXTRA_USER_INFO");
		final String customerPk = userInfo.getCustomerPk();
		nameView.setText(userInfo.getDisplayStd());
		// Paired with the hideLoading calls in both the success and the error callback, so the
		// indicator is cleared either way.
		showLoading();
		userInfoWebService.getCounters(customerPk, Profile.STANDARD, new Response.Listener<Counter>() {

			@Override
			public void onResponse(Counter counter) {

				hideLoading();
				postCountView.setText(counter.getBlogCount());
				viewCountView.setText(counter.getHitCount());
				friendCountView.setText(counter.getFriendCount());
				photoCountView.setText(counter.getPicCount());

				final String followingCount = counter.getFollowedCount();
				// Integer.valueOf throws if the count is null or not numeric. For example, "1"
				// selects the singular string, while "0" or "5" selects the plural one.
				if (Integer.valueOf(followingCount).intValue() == 1) {
					followingCountView.setText(getString(R.string.following_single_pro, followingCount));
				} else {
					followingCountView.setText(getString(R.string.following_plural_pro, followingCount));
				}

				// Record that the current user viewed this profile
				UserInfoWebService service = userInfoWebService;
				Response.Listener<BaseStatusResponse> viewListener = new Response.Listener<BaseStatusResponse>() {
					@Override
					public void onResponse(BaseStatusResponse response) {
						// the result is not used
					}
				};
				Response.ErrorListener viewErrorListener = new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "error", error);
					}
				};
				// Building without changes returns the same URL string.
				String url = Uri.parse("https://api.example/rvil/rest/ProfileView.php").buildUpon().build().toString();
				List<PostParameter> params = new ArrayList<PostParameter>();
				params.add(new PostParameter("format", "json"));
				params.add(new PostParameter("customer_pk", customerPk));
				// customer_pk is the profile being viewed and viewer_customer_pk is the signed-in
				// user.
				params.add(new PostParameter("viewer_customer_pk", service.userService.getUserId()));
				params.add(new PostParameter("acctype", Profile.STANDARD.getValue()));
				MultipartPostRequest<BaseStatusResponse> request = new MultipartPostRequest<BaseStatusResponse>(url,
						BaseStatusResponse.class, params, viewListener, viewErrorListener);
				// Queued only inside the counters success callback, so a failed counters request
				// records no view; its result and errors are only logged.
				service.requestQueue.add(request);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				Log.e(TAG, "error", error);
			}
		});

		final String fotoStd = userInfo.getFotoStd();
		// A null or empty photo URL falls back to the bundled default avatar.
		if ((fotoStd != null) && (fotoStd.length() > 0)) {
			ImageLoader.getInstance().displayImage(fotoStd, avatarView);
		} else {
			avatarView.setImageResource(R.drawable.user);
		}

		galleryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent galleryIntent = new Intent(ContactDetailsActivity.this, ContactDetailsGalleryActivity.class);
				galleryIntent.putExtra("EXTRA_USER_ID", customerPk);
				startActivity(galleryIntent);
			}
		});


			ContactProfilePagerAdapter adapter = new ContactProfilePagerAdapter(this, getSupportFragmentManager(), userInfo);
			ViewPager viewPager = (ViewPager) findViewById(R.id.contact_details_pager);
			// Keeps up to two pages on each side of the current tab alive instead of rebuilding
			// them on swipe.
			viewPager.setOffscreenPageLimit(2);
			viewPager.setAdapter(adapter);
			TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.contact_details_pageindicator);
			indicator.setViewPager(viewPager);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// In pro mode the menu is not inflated, so no contact actions appear.
		if (!userService.isProSelected()) {
			getMenuInflater().inflate(R.menu.contact_details, menu);

			MenuItem addItem = menu.findItem(R.id.menu_contact_details_add);
			MenuItem blockItem = menu.findItem(R.id.menu_contact_details_block);
			MenuItem removeItem = menu.findItem(R.id.menu_contact_details_remove);

			// Add, block, and remove are visible/not-visible depending on the follow status
			AppLog.log(TAG, "onCreateOptionsMenu userInfo confirmed? = " + userInfo.isConfirmed());

			// Contact that is confirmed and invited gets the status icon plus block and remove.
			// One that is invited but not confirmed gets block and remove without the icon. Any
			// other contact, including one that is confirmed but not invited, gets only add.
			if (userInfo.isConfirmed() && userInfo.isInvitedStd()) {
				statusIcon.setVisibility(View.VISIBLE);
				addItem.setVisible(false);
				blockItem.setVisible(true);
				removeItem.setVisible(true);
			}
			else if (userInfo.isInvitedStd()) {
				statusIcon.setVisibility(View.GONE);
				addItem.setVisible(false);
				blockItem.setVisible(true);
				removeItem.setVisible(true);
			}
			else {
				statusIcon.setVisibility(View.GONE);
				addItem.setVisible(true);
				blockItem.setVisible(false);
				removeItem.setVisible(false);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == R.id.menu_contact_details_add) {
			// Hiding the item stops the action from being triggered again while the request is in
			// flight; success then finishes the activity.
			item.setVisible(false);
			showLoading();
			addRemoveContactWebService.addContact(userInfo.getSipStd(), new FragmentResponseListener<BaseStatusResponse>(this) {
				@Override
				protected final void handleResponse(BaseStatusResponse response) {
					notifyContactsChanged();
				}
			}, new ActivityErrorListener(this, true));
		}
		else if (itemId == R.id.menu_contact_details_remove) {
			item.setVisible(false);
			// Shows the window's indeterminate progress indicator rather than the showLoading
			// overlay used by add and block.
			setProgressBarIndeterminateVisibility(true);
			FragmentResponseListener<BaseStatusResponse> removeListener = new FragmentResponseListener<BaseStatusResponse>(this) {
				@Override
				protected final void handleResponse(BaseStatusResponse response) {
					notifyContactsChanged();
				}
			};
			ActivityErrorListener removeErrorHandler = new ActivityErrorListener(this, true);
			Uri.Builder builder = addRemoveContactWebService.createUrlBuilder(userInfo.getSipStd());
			// Invited-standard contacts get action=delete, and otherwise invited-pro contacts get
			// action=unfollow. If neither flag is set, no action parameter is appended.
			if (userInfo.isInvitedStd()) {
				builder.appendQueryParameter("action", "delete");
			} else if (userInfo.isInvitedPro()) {
				builder.appendQueryParameter("action", "unfollow");
			}
			String url = builder.build().toString();
			// Clearing this queue's cache drops every stored response, so later requests through
			// it fetch fresh data instead of reusing responses from before the change.
			addRemoveContactWebService.requestQueue.getCache().clear();
			JacksonRequest<BaseStatusResponse> request = new JacksonRequest<BaseStatusResponse>(url, BaseStatusResponse.class,
					removeListener, removeErrorHandler);
			addRemoveContactWebService.requestQueue.add(request);
		}
		else if (itemId == R.id.menu_contact_details_block) {
			item.setVisible(false);
			showLoading();
			String customerPk = userInfo.getCustomerPk();
			FragmentResponseListener<BaseStatusResponse> blockListener = new FragmentResponseListener<BaseStatusResponse>(this) {
				@Override
				protected final void handleResponse(BaseStatusResponse response) {
					notifyContactsChanged();
				}
			};
			ActivityErrorListener blockErrorHandler = new ActivityErrorListener(this, true);
			// The signed-in user is sent as username and the contact's customer key as
			// blocked_username.
			Uri.Builder builder = Uri.parse("https://api.example/rvil/rest/contact.php?format=json").buildUpon();
			builder.appendQueryParameter("action", "block");
			builder.appendQueryParameter("username", contactsWebService.userService.getUserId());
			builder.appendQueryParameter("blocked_username", customerPk);
			String url = builder.build().toString();
			contactsWebService.requestQueue.getCache().clear();
			JacksonRequest<BaseStatusResponse> request = new JacksonRequest<BaseStatusResponse>(url, BaseStatusResponse.class,
					blockListener, blockErrorHandler);
			contactsWebService.requestQueue.add(request);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPreparePanel(int featureId, View v, Menu menu) {
		// The super result is ignored and true is always returned, so the panel is always allowed
		// to display.
		super.onPreparePanel(featureId, v, menu);
		return true;
	}

	@Override
	protected void onPause() {
		// Uses the same condition as onResume, so the receiver is unregistered and the service
		// stopped only when they were started.
		if (!userService.isProSelected() && userInfo.isConfirmed()) {
			unregisterReceiver(presenceListener);
			presenceService.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!userService.isProSelected() && userInfo.isConfirmed()) {
			IntentFilter filter = new IntentFilter("com.lorrevex.aisteps.PRESENCE_STATUS");
			CommonUtils.registerAppReceiver(this, presenceListener, filter);
			// Presence polling runs for the signed-in user's id.
			presenceService.start(userService.getUserId(), userService.isProSelected());
		}
	}
	/**
	 * Listen for the presence status broadcast
	 */
	protected class PresenceStatusListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared without regard to case.
			if ("com.lorrevex.aisteps.PRESENCE_STATUS".equalsIgnoreCase(intent.getAction())) {
				PresenceResponse response = (PresenceResponse) intent.getSerializableExtra("presence");

				// A null extra or an empty status list leaves both the icon and the shared map
				// unchanged.
				if (response != null) {
					final List<PresenceStatus> statuses = response.getPresenceStatuses();
					if ((statuses != null) && (statuses.size() > 0)) {

						// Maps each SIP id to its status code; if an id appears twice, the later
						// entry wins.
						Map<String, Integer> stats = new HashMap<String, Integer>();
						for (PresenceStatus status : statuses) {
							stats.put(status.getUserSipId(), status.getUserStatus());
						}
						// Replaces the static map held by ContactsFragment, so that class sees the
						// latest statuses as well.
						ContactsFragment.presenceStatuses = stats;
						if (ContactsFragment.presenceStatuses.containsKey(userInfo.getSipStd())) {
							final int status = ContactsFragment.presenceStatuses.get(userInfo.getSipStd()).intValue();
							// Codes 0 to 3 map to offline, online, away and busy. For example,
							// status 2 shows the away drawable, while a code such as 7 clears the
							// icon.
							if (status == 0) {
								statusIcon.setImageResource(R.drawable.offline);
							} else if (status == 1) {
								statusIcon.setImageResource(R.drawable.online);
							} else if (status == 2) {
								statusIcon.setImageResource(R.drawable.away);
							} else if (status == 3) {
								statusIcon.setImageResource(R.drawable.busy);
							} else {
								// show nothing for unknown status
								statusIcon.setImageDrawable(null);
							}
						}
					}
				}
			}
		}
	}
}

/*
 * Shows a professional's profile: name, occupation, follower count, photo, a tabbed pager,
 * follow/unfollow menu actions and a live presence icon. Profile data comes from a serialized
 * extra or, if that is absent, from a web service call using the user id extra; bindUserInfo fills
 * the views and rebuilds the menu. While resumed, a presence receiver is registered and the
 * presence service polls every 15 seconds; onPause tears both down.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.core.service.ProPresenceStatusThreadService;
import com.lorrevex.aisteps.core.service.ProPresenceStatusThreadService$1;
import com.lorrevex.aisteps.rest.AddRemoveContactWebService;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.user.UserService;
import com.viewpagerindicator.TabPageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.ActivityErrorListener;
import unnamed.CommonUtils;
import unnamed.FragmentResponseListener;
import unnamed.JacksonRequest;
import unnamed.ProfilePagerAdapter;

@ContentView(R.layout.activity_prof_details)
public class ProfessionalDetailsActivity extends BaseRoboFragmentActivity {
	static final String TAG = ProfessionalDetailsActivity.class.getName();

	/**
	 * Package-private, like userId, so the presence receiver can update it directly.
	 */
	@InjectView(R.id.professional_details_indicator)
	ImageView presenceIcon;

	@InjectView(R.id.professional_details_image)
	private ImageView profileImage;

	@InjectView(R.id.professional_details_name)
	private TextView nameText;

	@InjectView(R.id.professional_details_occupation)
	private TextView occupationText;

	@InjectView(R.id.professional_details_followers)
	TextView followersText;

	@Inject
	private UserInfoWebService userInfoWebService;

	@Inject
	private ContactsWebService contactsWebService;

	@Inject
	private ProPresenceStatusThreadService presenceService;

	@Inject
	private AddRemoveContactWebService addRemoveContactService;

	@Inject
	private UserService userService;

	private ProfessionalDetailsActivity$PresenceStatusListener presenceListener;

	/**
	 * Set from the intent extra in onCreate, or replaced by the bound profile's customer key. The
	 * presence receiver, the pager adapter and the poller all read it.
	 */
	String userId;

	private String sipUri;

	/**
	 * Kept locally so follow and unfollow responses can step the displayed count by one without
	 * refetching the profile.
	 */
	int followerCount;

	UserInfo userInfo;

	/**
	 * Caches the profile, overwrites userId with its customer key and fills the header views. It
	 * runs either synchronously from onCreate or later from the web service callback.
	 */
	private void bindUserInfo(final UserInfo userInfo) {
		this.userInfo = userInfo;
		this.userId = userInfo.getCustomerPk();

		final String name = userInfo.getDisplayPro();
		sipUri = userInfo.getSipPro();

		nameText.setText(name);

		occupationText.setText(userInfo.getOccupation());

		// The count arrives as a string and is parsed here; for example "12" is shown as "12 "
		// followed by the followers label.
		followerCount = Integer.valueOf(userInfo.getFollowerCount());
		followersText.setText(followerCount + " " + getString(R.string.followers));

		final String foto = userInfo.getFoto();
		// A missing or empty photo URL falls back to the bundled placeholder image.
		if (foto != null && foto.length() > 0) {
			ImageLoader.getInstance().displayImage(foto, profileImage);
		} else {
			profileImage.setImageResource(R.drawable.user);
		}

		// Refresh options menu
		invalidateOptionsMenu();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.title_activity_professional_details));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// create presence listener, registered in onResume
		presenceListener = new ProfessionalDetailsActivity$PresenceStatusListener(this);

		if (getIntent().hasExtra("EXTRA_USER_INFO")) {
			final UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("EXTRA_USER_INFO");
			bindUserInfo(userInfo);
		} else {
			userId = getIntent().getStringExtra("EXTRA_USER_ID");

			// On this path the header stays empty until the response arrives. The follow items
			// also stay unconfigured until then, because onCreateOptionsMenu requires userInfo.
			showProgress();
			userInfoWebService.getUserInfo(userId, new Response.Listener<UserInfo>() {
				@Override
				public final void onResponse(final UserInfo userInfo) {
					hideProgress();
					hideProgress();

					bindUserInfo(userInfo);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(final VolleyError volleyError) {
					AppLog.error(TAG, "volleyError", volleyError);
					hideProgress();
				}
			}, false);
		}

		// The adapter gets userId as it stands at this point. On the fetch path that is the
		// extra's value; on the extra path it is the bound profile's key.
		final ProfilePagerAdapter pagerAdapter = new ProfilePagerAdapter(this, getSupportFragmentManager(), userId);
		final ViewPager viewPager = (ViewPager) findViewById(R.id.pro_details_pager);
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);
		final TabPageIndicator indicatorLayout = (TabPageIndicator) findViewById(R.id.pro_details_indicator);
		indicatorLayout.setViewPager(viewPager);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pro_details, menu);
		if (userId != null && userInfo != null) {
			// Follow or unfollow is configured only when viewing someone other than the current
			// user, when the user service reports no pro selected, and when userId is not "837".
			// The cached invited flag decides which of the two items is visible.
			if (!userId.equals(userService.getUserId()) && !userService.isProSelected() && !"837".equals(userId)) {
				final MenuItem followMenu = menu.findItem(R.id.menu_pro_details_follow);
				final MenuItem unfollowMenu = menu.findItem(R.id.menu_pro_details_unfollow);

				if (userInfo.isInvitedPro()) {
					followMenu.setVisible(false);
					unfollowMenu.setVisible(true);
				} else {
					followMenu.setVisible(true);
					unfollowMenu.setVisible(false);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		final int id = item.getItemId();
		if (id == R.id.menu_pro_details_follow) {
			// Hiding the tapped item stops repeat taps while the request runs. On success, the
			// invited flag is flipped and invalidateOptionsMenu rebuilds the menu, so the opposite
			// action appears.
			item.setVisible(false);
			setProgressBarIndeterminateVisibility(true);
			addRemoveContactService.addContact(sipUri, new FragmentResponseListener<BaseStatusResponse>(this) {
				@Override
				protected final void handleResponse(final BaseStatusResponse baseStatusResponse) {
					followerCount++;
					followersText.setText(followerCount + " " + getString(R.string.followers));
					sendBroadcast(new Intent("RESET_LIST"));


					userInfo.setIsinvitedPro("1");
					invalidateOptionsMenu();
				}
			}, new ActivityErrorListener(this, true));
		} else if (id == R.id.menu_pro_details_unfollow) {
			item.setVisible(false);

			// Without a SIP URI, the item is only hidden and no request is sent.
			if (sipUri != null) {
				setProgressBarIndeterminateVisibility(true);
				final FragmentResponseListener<BaseStatusResponse> listener = new FragmentResponseListener<BaseStatusResponse>(this) {
					@Override
					protected final void handleResponse(final BaseStatusResponse baseStatusResponse) {
						followerCount--;
						followersText.setText(followerCount + " " + getString(R.string.followers));
						sendBroadcast(new Intent("RESET_LIST"));
						userInfo.setIsinvitedPro("0");
						invalidateOptionsMenu();
					}
				};
				final ActivityErrorListener errorListener = new ActivityErrorListener(this, true);
				// Unfollow reuses the add/remove service's URL with action=delete appended. It
				// clears the queue's whole cache, then adds the request directly to that service's
				// queue.
				final Uri.Builder builder = addRemoveContactService.createUrlBuilder(sipUri);
				builder.appendQueryParameter("action", "delete");
				final String url = builder.build().toString();
				addRemoveContactService.requestQueue.getCache().clear();
				final JacksonRequest<BaseStatusResponse> request = new JacksonRequest<BaseStatusResponse>(url, BaseStatusResponse.class, listener, errorListener);
				addRemoveContactService.requestQueue.add(request);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPreparePanel(final int featureId, final View view, final Menu menu) {
		// Returns true whatever the superclass returns, so the panel is always treated as ready to
		// show.
		super.onPreparePanel(featureId, view, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// unregister presence listener
		unregisterReceiver(presenceListener);
		// Pairs with the restart in onResume, so presence polling is stopped while the screen is
		// paused.
		presenceService.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// register presence listener
		IntentFilter filter = new IntentFilter("com.lorrevex.aisteps.PRO_PRESENCE_STATUS");
		CommonUtils.registerAppReceiver(this, presenceListener, filter);
		// poll the presence status every 15 seconds
		presenceService.stop();
		presenceService.executor = Executors.newSingleThreadScheduledExecutor();
		presenceService.executor.scheduleWithFixedDelay(new ProPresenceStatusThreadService$1(presenceService, userId), 0L, 15L, TimeUnit.SECONDS);
	}
}

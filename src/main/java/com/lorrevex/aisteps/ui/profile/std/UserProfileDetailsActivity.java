/*
 * Shows the signed-in user's own profile: name, avatar, activity counters fetched over the
 * network, a gallery link, and a tabbed pager of profile pages. onCreate requests a progress
 * window feature, lets the superclass build the layout and inject the views, then calls
 * loadProfile. loadProfile fills the views from UserService and an asynchronous counters request.
 * It runs again whenever any started activity returns RESULT_OK, so the displayed data is
 * refreshed.
 */
package com.lorrevex.aisteps.ui.profile.std;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.enums.Profile;
import com.lorrevex.aisteps.rest.AvatarService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.user.Counter;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.ui.contacts.ContactDetailsGalleryActivity;
import com.lorrevex.aisteps.user.UserService;
import com.viewpagerindicator.TabPageIndicator;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.UserProfilePagerAdapter;

@ContentView(R.layout.activity_contact_details)
public class UserProfileDetailsActivity extends BaseRoboFragmentActivity {
    static final String TAG = UserProfileDetailsActivity.class.getName();
    @Inject
    private AvatarService avatarService;
    @Inject
    private UserInfoWebService userInfoWebService;

    @Inject
    UserService userService;

    @InjectView(R.id.contact_details_image)
    private ImageView imageView;
    @InjectView(R.id.contact_details_name)
    private TextView nameView;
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
    private UserProfilePagerAdapter pagerAdapter;

    /**
     * Needs the injected views, so it may only run after super.onCreate. Each call sends a fresh
     * counters request and replaces the gallery click listener rather than adding another one.
     */
    private void loadProfile() {
        nameView.setText(userService.getDisplayName());

        String user= userService.getUserId();

            Response.Listener <Counter> successListener = new Response.Listener <Counter>() {
                // Runs when the request succeeds, so the count views keep their earlier text until
                // the response arrives.
                public final void onResponse(Counter counter) {
                    postCountView.setText(counter.getBlogCount());
                    viewCountView.setText(counter.getHitCount());
                    friendCountView.setText(counter.getFriendCount());
                    photoCountView.setText(counter.getPicCount());

                    String followingCount = counter.getFollowedCount();

                    // Picks the string by the numeric value: "1" gives the singular form, while
                    // "0" or "7" give the plural one. A value that cannot be parsed as an integer
                    // makes this line throw.
                    if (Integer.valueOf(followingCount) == 1) {
                        followingCountView.setText(getString(R.string.following_single_pro, followingCount));
                    } else {
                        followingCountView.setText(getString(R.string.following_plural_pro, followingCount));
                    }

                }
            };

            // A failure is only logged, so the counters keep whatever text they held before.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                 public final void onErrorResponse(final VolleyError volleyError) {
                     Log.e(TAG, "error", volleyError);
                 }
            };
        // The counters are requested for the current user id with the STANDARD profile, and the
        // listeners are called back later.
        userInfoWebService.getCounters(user, Profile.STANDARD, successListener, errorListener);

        avatarService.loadAvatar(userService.getAccountStatus(), imageView);

        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The user id is read when the click happens, not when the listener is attached.
                final Intent intent = new Intent(UserProfileDetailsActivity.this, ContactDetailsGalleryActivity.class);
                intent.putExtra("EXTRA_USER_ID", userService.getUserId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted, so a successful result from any activity started here
        // reloads the profile.
        if (resultCode == RESULT_OK) {
            loadProfile();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before any content is added, which is why this call
        // comes before super.onCreate sets up the layout.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setScreenTitle(getString(R.string.title_activity_contact_details));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        loadProfile();


        // The adapter gets the current account's userInfo object, and the tab indicator further
        // down can only bind after the adapter is set on the pager.
        pagerAdapter = new UserProfilePagerAdapter(this, getSupportFragmentManager(), userService.currentAccount.userInfo);
        final ViewPager pager = (ViewPager) findViewById(R.id.contact_details_pager);
        // Keeps up to two pages on each side of the visible one alive, so switching between nearby
        // tabs does not rebuild them.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);
        final TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.contact_details_pageindicator);
        mIndicator.setViewPager(pager);
    }

}

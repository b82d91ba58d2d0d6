/*
 * Shows the signed-in user's professional profile. onCreate takes the user id from the user
 * service and starts an asynchronous profile fetch, then builds a tabbed pager for that same id.
 * The fetch callbacks fill the name, occupation, follower count and photo, and hide the progress
 * indicator shown at start. When a child activity returns RESULT_OK, the same fetch runs again so
 * the header is reloaded.
 */
package com.lorrevex.aisteps.ui.profile.pro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.user.UserService;
import com.viewpagerindicator.TabPageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.ProfessionalPagerAdapter;

@ContentView(R.layout.activity_user_pro_profile)
public class UserProProfileActivity extends BaseRoboFragmentActivity {

    static final String TAG = UserProProfileActivity.class.getName();

    @InjectView(R.id.professional_user_profile_name)
    TextView nameView;

    @InjectView(R.id.professional_user_profile_occupation)
    TextView occupationView;

    @InjectView(R.id.professional_user_profile_image)
    ImageView imageView;

    @InjectView(R.id.professional_user_profile_followers)
    TextView followersView;

    private String userId;

    @Inject private UserService userService;

    @Inject private UserInfoWebService userInfoWebService;

    /**
     * Only the result code is checked, so an OK result from any request code triggers a reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            loadUserInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, and the @ContentView layout is
        // applied inside super.onCreate, so this call has to come first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        showProgress();
        getActionBar().setTitle(getString(R.string.title_activity_professional_details));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // userId must be set before loadUserInfo and the pager adapter, because both read it.
        userId = userService.getUserId();

        loadUserInfo();

        ProfessionalPagerAdapter Adapter = new ProfessionalPagerAdapter(this, getSupportFragmentManager(), userId);
        ViewPager pager = (ViewPager)findViewById(R.id.professional_user_profile_pager);
        // Keeps up to three pages on each side of the current tab alive, so swiping between tabs
        // does not recreate their fragments.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(Adapter);

        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.professional_user_profile_pageindicator);
        // This must follow setAdapter, because the indicator builds its tabs from the pager's
        // adapter.
        indicator.setViewPager(pager);
    }

    private void loadUserInfo() {
        userInfoWebService.getUserInfo(userId, new Response.Listener<UserInfo>() {
                    @Override
                    public void onResponse(UserInfo userInfo) {
                        String name = userInfo.getDisplayPro();
                        nameView.setText(name);

                        occupationView.setText(userInfo.getOccupation());
                        // For example, a follower count of 12 is shown as "12" plus a space plus
                        // the localized followers string.
                        followersView.setText(userInfo.getFollowerCount() + " " + getString(R.string.followers));

                        String image = userInfo.getFoto();
                        // A null or empty photo URL shows the bundled placeholder. Otherwise the
                        // image loader fetches the picture asynchronously into the view.
                        if (image != null && image.length() > 0) {
                            ImageLoader.getInstance().displayImage(image, imageView);
                        } else {
                            imageView.setImageResource(R.drawable.user);
                        }

                        // Progress stays visible until a response or an error arrives.
                        hideProgress();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The error path also hides the progress indicator, so it does not keep
                        // spinning after a failed request.
                        AppLog.error(TAG, "volleyError", volleyError);
                        hideProgress();
                        Toast.makeText(UserProProfileActivity.this, "Could not load profile", Toast.LENGTH_SHORT).show();
                    }
                }
                , false);
    }
}

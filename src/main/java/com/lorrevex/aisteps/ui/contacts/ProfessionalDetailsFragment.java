/*
 * Shows a professional's profile for the user id passed in the fragment's arguments. Each time the
 * view is created it requests user info and lets the response listener fill the injected views.
 * The same request is repeated after the edit and services screens return, and whenever a matching
 * call-ended broadcast arrives. Registering the broadcast receiver in onCreate and unregistering
 * it in onDestroy keep its lifetime the same as the fragment's. The options menu is offered only
 * when a professional views their own profile.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.AddRemoveContactWebService;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.sip.api.communication.call.SipCallMaker;
import com.lorrevex.aisteps.ui.widgets.BaseTextView;
import com.lorrevex.aisteps.user.UserService;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import unnamed.AppLog;

public class ProfessionalDetailsFragment extends RoboFragment {

	static final String TAG = ProfessionalDetailsFragment.class.getSimpleName();

	@InjectView(R.id.contactdetails_pro_videoprice)
	TextView videoPriceView;
	@InjectView(R.id.contactdetails_pro_voiceprice)
	TextView voicePriceView;
	@InjectView(R.id.contactdetails_pro_chatprice)
	TextView chatPriceView;

	@InjectView(R.id.contactdetails_pro_name)
	TextView name;
	@InjectView(R.id.contactdetails_pro_surname)
	TextView surname;
	@InjectView(R.id.contactdetails_pro_gender)
	TextView gender;
	@InjectView(R.id.contactdetails_pro_title)
	TextView title;
	@InjectView(R.id.contactdetails_pro_occupation)
	TextView occupation;
	@InjectView(R.id.contactdetails_pro_education)
	TextView education;
	@InjectView(R.id.contactdetails_pro_expyears)
	TextView expYears;
	@InjectView(R.id.contactdetails_pro_languages)
	TextView languages;
	@InjectView(R.id.contactdetails_pro_company)
	TextView company;
	@InjectView(R.id.contactdetails_pro_services)
	TextView services;
	@InjectView(R.id.professional_details_desc)
	BaseTextView desc;
	@InjectView(R.id.professional_details_free_time)
	TextView freeTime;
	@InjectView(R.id.professional_details_details)
	LinearLayout details;
	@InjectView(R.id.professional_details_button_line)
	LinearLayout buttonLine;

	@Inject
	UserInfoWebService userInfoWebService;
	@Inject
	private AddRemoveContactWebService addRemoveContactWebService;
	@Inject
	private ContactsWebService contactsWebService;
	@Inject
	UserService userService;
	@Inject
	Context context;
	@Inject
	SipCallMaker sipCallMaker;

	String userId;
	String proSip;

	private ProfessionalDetailsFragment$EndCallReceiver endCallReceiver;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		onViewCreated(this.getView(), null);
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		AppLog.debug("ProfessionalInfoFragment", "onCreate");
		super.onCreate(paramBundle);
		// Arguments must carry this id; a null id would fail at the equals call in onCreateView.
		userId = getArguments().getString("EXTRA_USER_ID");
		endCallReceiver = new ProfessionalDetailsFragment$EndCallReceiver(this);
		// Registered on the host activity, so the matching unregister in onDestroy must run on the
		// same activity.
		getActivity().registerReceiver(endCallReceiver,
				new IntentFilter("com.lorrevex.aisteps.CALL_ENDED"));
		AppLog.debug(TAG, "onCreate register AistepsSipInviteReceiver.CALL_ENDED");
	}

	@Override
	public void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater) {
		super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
		if (userService.isProfessional()) {
			MenuItem localMenuItem = paramMenu.add(getString(R.string.edit_profile));
			localMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			localMenuItem.setOnMenuItemClickListener(new ProfessionalDetailsFragment$3(this));
			localMenuItem = paramMenu.add(context.getString(R.string.manage_your_services));
			localMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			localMenuItem.setOnMenuItemClickListener(new ProfessionalDetailsFragment$4(this));
		}
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup,
			Bundle paramBundle) {

		// Only the owner's own profile asks for a menu; onCreateOptionsMenu then adds items only
		// if that owner is a professional.
		if (userId.equals(userService.getUserId())) {
			setHasOptionsMenu(true);
		}
		AppLog.debug("ProfessionalInfoFragment", "onCreateView");
		// Inflated without a parent, so the layout's root layout parameters are not applied
		// against the container.
		return paramLayoutInflater.inflate(R.layout.fragment_pro_info, null);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(endCallReceiver);
		AppLog.debug(TAG, "onDestroy unregister AistepsSipInviteReceiver.CALL_ENDED");
	}

	/**
	 * Package-private so the call-ended receiver can build the same listener for its reloads.
	 */
	final Response.Listener<UserInfo> createUserInfoListener(final View paramView,
			final FragmentActivity activity) {
		return new ProfessionalDetailsFragment$2(this, activity, paramView);
	}

	@Override
	public void onViewCreated(View paramView, Bundle paramBundle) {
		super.onViewCreated(paramView, paramBundle);
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.setProgressBarIndeterminateVisibility(true);
		}
		// Success goes to the profile-filling listener and failure to the spinner-stopping logger;
		// the spinner started just above is stopped by one of the two.
		userInfoWebService.getUserInfo(userId, createUserInfoListener(paramView, activity),
				new ProfessionalDetailsFragment$1(this, activity), false);

	}
}

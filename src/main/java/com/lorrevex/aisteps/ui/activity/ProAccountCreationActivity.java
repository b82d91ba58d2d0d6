/*
 * Runs a two-page wizard that creates a professional account, or edits one when the intent carries
 * the "update" category. The first page collects personal data and the second collects vendor
 * availability. nextScreen validates the personal page before paging forward, and starts saving
 * once the next index reaches the adapter's count. Saving is a chain of three requests in a fixed
 * order: postProAction "update" with the personal fields, then saveVendorAvailability posting
 * "vendor_availability", then updateUserAccount refetching the user. Each step starts only after
 * the previous one returns ok, so any failure stops the chain. Every step shows the loading
 * overlay and hides it in all of its callbacks.
 */
package com.lorrevex.aisteps.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.ProRegisterStatus;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.widgets.NoSwipeViewPager;
import com.lorrevex.aisteps.user.UserService;
import com.lorrevex.aisteps.utils.ImageVideoService;
import com.lorrevex.aisteps.utils.StringUtils;
import com.viewpagerindicator.LinePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.CommonUtils;
import com.viewpagerindicator.PageIndicator;
import unnamed.PostParameter;
import unnamed.ProAccountPagerAdapter;
import unnamed.ProEditScreenTwoFragment;
import unnamed.ProfileRegistrationFragment;

@ContentView(R.layout.activity_pro_account_creation)
public class ProAccountCreationActivity extends BaseRoboFragmentActivity {
	static final String TAG = ProAccountCreationActivity.class.getCanonicalName();
	/**
	 * Text of the final success dialog, set in onCreate and replaced in edit mode.
	 */
	String successAlertMessage;
	ProAccountPagerAdapter pagerAdapter;
	/**
	 * nextScreen and saveVendorAvailability read widgets and fields straight from these two
	 * instances, and fragments lists them personal first.
	 */
	ProfileRegistrationFragment personalFragment = new ProfileRegistrationFragment();
	ProEditScreenTwoFragment vendorFragment = new ProEditScreenTwoFragment();
	public Fragment fragments[] = { personalFragment, vendorFragment };
	boolean isUpdate = false;

	@Inject
	private ImageVideoService imageVideoService;
	@Inject
	UserInfoWebService userInfoWebService;
	@Inject
	UserService userService;
	/**
	 * The activity itself, assigned in onCreate, so that toasts and dialogs inside the
	 * asynchronous callbacks have a context.
	 */
	Context context;
	public NoSwipeViewPager viewPager;
	PageIndicator pageIndicator;
	@InjectView(R.id.loadingLayout)
	private LinearLayout loadingLayout;
	@InjectView(R.id.loadingText)
	private TextView loadingText;
	private String successMessage;
	private String registeringMessage;

	/**
	 * Shows the base progress indicator plus the overlay with a message; every callback pairs it
	 * with hideLoading.
	 */
	final void showLoading(String message) {
		super.showProgress();
		loadingLayout.setVisibility(View.VISIBLE);
		loadingText.setText(message);
	}

	@Override
	public final void hideLoading() {
		super.hideLoading();
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void finish() {
		setResult(RESULT_OK);
		imageVideoService.deleteTempBitmaps();
		super.finish();
	}

	/**
	 * Button handler: from page 0, nextItem is 1 and the personal page must pass every check; from
	 * page 1, nextItem is 2 and passes straight through, and any other value returns. With two
	 * pages in the adapter, nextItem 2 is not below the count, so the save starts instead of
	 * paging.
	 */
	public void nextScreen(View view) {
		int nextItem = viewPager.getCurrentItem() + 1;
		boolean canProceed = false;
		if (nextItem == 1) {
			// the personal data page has to be valid before moving on
			personalFragment.controller.validate();
			// The personal page still has data loading, so moving on is refused.
			if (personalFragment.pendingRequests > 0) {
				Toast.makeText(personalFragment.getActivity(), "Please wait, loading data ...", Toast.LENGTH_SHORT).show();
			} else if (personalFragment.selectedYear >= Calendar.getInstance().get(Calendar.YEAR)) {
				// A birth year equal to or later than the current year is rejected and the date
				// picker is reopened.
				Toast.makeText(personalFragment.getActivity(),
						personalFragment.getString(R.string.select_valid_birthdate_massage), Toast.LENGTH_SHORT).show();
				personalFragment.datePickerDialog.show();
			} else if (personalFragment.firstNameEdit.getError() == null
					&& personalFragment.lastNameEdit.getError() == null
					&& personalFragment.displayNameEdit.getError() == null
					&& !personalFragment.isFieldInvalid(personalFragment.occupationEdit)
					&& !personalFragment.isFieldInvalid(personalFragment.companyEdit)
					&& !personalFragment.isFieldInvalid(personalFragment.educationEdit)) {
				// Reached only when no name field has an error and the occupation, company and
				// education text is valid; the remaining checks run in order and the first failure
				// focuses its widget and shows a toast.
				if (StringUtils.isEmpty(personalFragment.birthDateEdit)) {
					personalFragment.birthDateEdit.requestFocus();
					Toast.makeText(personalFragment.getActivity(), "Date of birth is mandatory", Toast.LENGTH_SHORT).show();
				} else if (personalFragment.occupationSpinner.getSelectedItemPosition() == 0) {
					// Position 0 of the spinner counts as no occupation chosen.
					personalFragment.occupationSpinner.performClick();
					Toast.makeText(personalFragment.getActivity(), "Select your Occupation", Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.isEmpty(personalFragment.expYearsEdit.getText().toString())
						&& TextUtils.isDigitsOnly(personalFragment.expYearsEdit.getText().toString())
						&& Integer.valueOf(personalFragment.expYearsEdit.getText().toString()) >= 0
						&& Integer.valueOf(personalFragment.expYearsEdit.getText().toString()) <= 50) {
					// Experience must be digits only and between 0 and 50 inclusive: "12" passes,
					// "51" fails, and "-3" or an empty field fails the earlier checks.
					canProceed = true;
				} else {
					personalFragment.expYearsEdit.requestFocus();
					Toast.makeText(personalFragment.getActivity(), "Experience years should be between 0 and 50", Toast.LENGTH_SHORT).show();
				}
			}
			// Any failed check leaves canProceed false, so the page stays where it is.
			if (!canProceed) {
				return;
			}
		} else if (nextItem != 2) {
			return;
		}
		if (nextItem < pagerAdapter.getCount()) {
			viewPager.setCurrentItem(nextItem);
		} else {
			showLoading(registeringMessage);
			AppLog.debug(TAG, "saveProAccount");
			// Text values are trimmed before sending; languages are sent only when non-empty, and
			// the photo only when an image path exists.
			List<PostParameter> params = new ArrayList<PostParameter>();
			String name = personalFragment.firstNameEdit.getText().toString().trim();
			String surname = personalFragment.lastNameEdit.getText().toString().trim();
			String displayName = personalFragment.displayNameEdit.getText().toString().trim();
			String experienceYears = personalFragment.expYearsEdit.getText().toString().trim();
			String experienceDesc = personalFragment.expDescEdit.getText().toString().trim();
			String languages = personalFragment.languageEdit.getText().toString().trim();
			params.add(new PostParameter("name", name));
			params.add(new PostParameter("surname", surname));
			params.add(new PostParameter("display_pro", displayName));
			params.add(new PostParameter("dateofbirth", personalFragment.birthDate));
			params.add(new PostParameter("exp_years", experienceYears));
			params.add(new PostParameter("exp_desc", experienceDesc));
			params.add(new PostParameter("occupation", personalFragment.occupationId));
			// Position 1 of the occupation, education and company spinners means free text, which
			// is sent as the matching *_other field next to the id.
			if (personalFragment.occupationSpinner.getSelectedItemPosition() == 1) {
				params.add(new PostParameter("occupation_other", personalFragment.occupationEdit.getText().toString().trim()));
			}
			params.add(new PostParameter("education", personalFragment.educationId));
			if (personalFragment.educationSpinner.getSelectedItemPosition() == 1) {
				params.add(new PostParameter("education_other", personalFragment.educationEdit.getText().toString().trim()));
			}
			params.add(new PostParameter("company", personalFragment.companyId));
			if (personalFragment.companySpinner.getSelectedItemPosition() == 1) {
				params.add(new PostParameter("company_other", personalFragment.companyEdit.getText().toString().trim()));
			}
			if (!TextUtils.isEmpty(languages)) {
				params.add(new PostParameter("languages", languages));
			}
			if (personalFragment.imagePath != null) {
				params.add(new PostParameter("foto", new File(personalFragment.imagePath)));
			}
			// On ok the chain continues with the vendor data; on a non-ok status an alert shows
			// the status and message, and a network error is only logged.
			userInfoWebService.postProAction(
					"update",
					params,
					new Response.Listener<ProRegisterStatus>() {
						@Override
						public void onResponse(ProRegisterStatus result) {
							hideLoading();
							AppLog.debug(TAG, "saveProAccount result = " + result);
							if (result.ok()) {
								saveVendorAvailability();
							} else {
								CommonUtils.showAlertDialog(context, result.getStatus(), result.getMsg());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideLoading();
							AppLog.error(TAG, "volleyError", error);
						}
					});
		}
	}

	/**
	 * Second save step, reading its values from the vendor page; it runs only after the personal
	 * data was accepted.
	 */
	private void saveVendorAvailability() {
		AppLog.debug(TAG, "saveVendorAvailability");
		showLoading(getString(R.string.saving_vendor));
		List<PostParameter> params = new ArrayList<PostParameter>();
		// Voice and video are both driven by the single voiceVideoCb checkbox.
		params.add(new PostParameter("voice", vendorFragment.voiceVideoCb.isChecked() ? 1 : 0));
		params.add(new PostParameter("video", vendorFragment.voiceVideoCb.isChecked() ? 1 : 0));
		params.add(new PostParameter("chat", vendorFragment.chatCb.isChecked() ? 1 : 0));
		if (vendorFragment.voiceVideoCb.isChecked()) {
			// A blank price field sends 0.0, and an unparsable one stops here before any request.
			// A value such as "2.5" is sent as both voiceprice and videoprice.
			Double price = 0.0;
			if (!TextUtils.isEmpty(vendorFragment.voiceVideoPriceEt.getText())) {
				try {
					price = Double.parseDouble(vendorFragment.voiceVideoPriceEt.getText().toString());
				} catch (NumberFormatException e) {
					hideLoading();
					vendorFragment.voiceVideoPriceEt.requestFocus();
					Toast.makeText(context, R.string.reg_price_invalid_message, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			params.add(new PostParameter("voiceprice", price));
			params.add(new PostParameter("videoprice", price));
		}
		// Free seconds are looked up in freeSecValues at selectedIndex only when freeMinCb is
		// checked and freeMinEt is non-empty; otherwise 0 is sent.
		int freeSeconds = vendorFragment.freeMinCb.isChecked()
				&& !TextUtils.isEmpty(vendorFragment.freeMinEt.getText())
				? vendorFragment.freeSecValues.get(vendorFragment.selectedIndex) : 0;
		params.add(new PostParameter("pro_free_sec", freeSeconds));
		params.add(new PostParameter("forward_call", vendorFragment.forwardCallCb.isChecked() ? 1 : 0));
		if (vendorFragment.availableCountryCb.isChecked()) {
			params.add(new PostParameter("restrict_countries", 1));
			// The list text is flattened by stripping brackets and spaces: if toString gives "[US,
			// DE]", the value sent is "US,DE".
			params.add(new PostParameter("countries",
					vendorFragment.selectedCountries.toString().replace("[", "").replace("]", "").replace(" ", "")));
		} else {
			params.add(new PostParameter("restrict_countries", 0));
		}
		// On ok the user is refetched. A server message containing the price-limit text is
		// replaced by a localized string, and any other message is shown as is.
		userInfoWebService.postProAction("vendor_availability",
				params,
				new Response.Listener<ProRegisterStatus>() {
					@Override
					public void onResponse(ProRegisterStatus result) {
						AppLog.debug(TAG, "saveVendorAvailability result = " + result);
						hideLoading();
						if (result.ok()) {
							updateUserAccount();
						} else {
							if (result.getMsg().contains("Price for consultancy call can't be more than 30 ai$/min")) {
								Toast.makeText(context, R.string.call_price_limit_message, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(
							VolleyError error) {
						hideLoading();
						Log.e(TAG, "error", error);
					}
				});
	}

	/**
	 * Final step: refetches the current user so that userService holds the updated data, then
	 * shows a success dialog whose button finishes the activity.
	 */
	private void updateUserAccount() {
		AppLog.debug(TAG, "updateUserAccount");
		showLoading(getString(R.string.saving_user));
		userInfoWebService.getCurrentUserInfo(
				new Response.Listener<UserInfo>() {
					@Override
					public void onResponse(UserInfo userInfo) {
						AppLog.debug(TAG, "updateUserAccount userInfo = " + userInfo);
						hideLoading();
						userService.setUserInfo(userInfo);

						CommonUtils.showInfoDialog(context, getString(R.string.success), successAlertMessage, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						AppLog.error(TAG, "volleyError", error);
					}
				});
	}

	/**
	 * Moves back one page; does nothing on the first page.
	 */
	public void previousScreen(View view) {
		int previousItem = viewPager.getCurrentItem() - 1;
		if (previousItem >= 0) {
			viewPager.setCurrentItem(previousItem);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		context = this;
		
		String title = getString(R.string.pro_account_creation);
		registeringMessage = getString(R.string.registering_pro_account);
		successMessage = getString(R.string.success_creation_pro_account);
		successAlertMessage = getString(R.string.success_alert_msg);
		// Edit mode swaps the title and all three messages for their update versions.
		if (getIntent().hasCategory("update")) {
			title = getString(R.string.pro_profile_edit);
			isUpdate = true;
			registeringMessage = getString(R.string.updating_pro_account);
			successMessage = getString(R.string.success_update_pro_account);
			successAlertMessage = getString(R.string.success_update_pro_account);
			if (userService.currentAccount == null) {
				finish();
			}
		}
		getActionBar().setTitle(title);

		// The indicator is bound to the pager after the adapter is set; its page-change callbacks
		// do nothing.
		pagerAdapter = new ProAccountPagerAdapter(this, getSupportFragmentManager());
		viewPager = (NoSwipeViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		pageIndicator = (LinePageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

}

/*
 * Collects the data for a new account, validates it, checks it with the server and, after
 * verification codes are sent, hands it to ConfirmActivity. Saripaar annotations on the fields
 * define the rules, and the validator reports the result through onValidationFailed or
 * onValidationSucceeded. The country spinner fills countryCode and pre-fills the mobile prefix. On
 * success a non-cancelable loading dialog covers two chained requests: validateUserData, then
 * sendMobileEmailCode only when the status is 1. hideProgressDialog clears the dialog on every
 * outcome and on destroy.
 */
package com.lorrevex.aisteps.ui.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.LoginRegisterWebService;
import com.lorrevex.aisteps.rest.SmsWebService;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.rest.entity.v3.MobileAndEmailCodesResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AlertDialogs;
import unnamed.AppLog;
import unnamed.CountryLoader;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.google.inject.Inject;
import unnamed.LoadingDialog;
import com.mobsandgeeks.saripaar.Validator;
import unnamed.StringBundle;
import com.mobsandgeeks.saripaar.Rule;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseRoboFragmentActivity implements
		TextView.OnEditorActionListener, Validator.ValidationListener {

	public static final String TAG = RegisterActivity.class.getSimpleName();
	/**
	 * The order values decide the sequence in which rules are checked, and therefore which failure
	 * is reported first.
	 */
	@Required(order = 1)
	@Email(order = 2, messageResId = R.string.reg_email_invalid_message)
	@InjectView(R.id.register_contact_name_et)
	EditText emailEditText;

	/**
	 * Password length must be 6 to 15; unlike the other fields, its value is not trimmed on
	 * submit.
	 */
	@Required(order = 3)
	@TextRule(order = 4, minLength = 6, maxLength = 15, messageResId = R.string.reg_password_invalid_message)
	@InjectView(R.id.register_contact_pass_et)
	private EditText passwordEditText;

	@Required(order = 5)
	@TextRule(order = 6, minLength = 1, maxLength = 50, messageResId = R.string.reg_firstname_invalid_message)
	@InjectView(R.id.register_contact_firstname_et)
	private EditText firstNameEditText;

	@Required(order = 7)
	@TextRule(order = 8, minLength = 1, maxLength = 50, messageResId = R.string.reg_lastname_invalid_message)
	@InjectView(R.id.register_contact_lastname_et)
	private EditText lastNameEditText;

	/**
	 * Up to 20 characters, and the limit counts the "+" prefix that the country spinner writes
	 * into this field.
	 */
	@Required(order = 9)
	@TextRule(order = 10, minLength = 1, maxLength = 20, messageResId = R.string.reg_mobile_invalid_message)
	@InjectView(R.id.register_mobile_et)
	EditText mobileEditText;

	@InjectView(R.id.register_validate_iw)
	private Button validateButton;
	
	@InjectView(R.id.register_country_spinner)
	Spinner countrySpinner;	

	@Inject
	private LoginRegisterWebService loginRegisterWebService;
	@Inject
	SmsWebService smsWebService;
	private Validator validator;
	
	/**
	 * Created in onValidationSucceeded and dismissed only through hideProgressDialog.
	 */
	private AlertDialog progressDialog;
	
	/**
	 * Captured on submit, so the request callbacks and the ConfirmActivity extras use the values
	 * as they were then.
	 */
	String email;
	String password;
	String firstName;
	String lastName;
	String mobile;
	/**
	 * Stays null until a listed country is selected, and onValidationSucceeded refuses to submit
	 * while it is null.
	 */
	String countryCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.setTitle(getString(R.string.create_account_label));
		}
		validator = new Validator(this);
		// The validator reports back through onValidationFailed or onValidationSucceeded.
		validator.setValidationListener(this);
		// Pressing the editor action on the mobile field submits through the validate button.
		mobileEditText.setOnEditorActionListener(this);
		
		CountryLoader countryLoader = new CountryLoader(this);
		try {
			List<StringBundle> countries = countryLoader.loadCountries();
			
			// Countries are keyed by their third value, which is the text shown in the spinner, so
			// a duplicate key keeps the last country. The sorted keys get a placeholder at index 0
			// that is not in the map.
			final Map<String, StringBundle> invertIndex = new HashMap<String, StringBundle>();
			for(StringBundle country: countries){
				invertIndex.put(country.third, country);
			}
			List<String> options = new ArrayList<String>(invertIndex.keySet());
			Collections.sort(options);
			String firstEntry = "Choose your country";
			options.add(0, firstEntry);
			ArrayAdapter<String> dataAdapter = 
					new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			countrySpinner.setAdapter(dataAdapter);
			countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent,
						View view, int position, long id) {
					// Selecting the placeholder changes nothing. A listed country sets countryCode
					// and replaces the mobile text with its prefix, adding "+" when missing, so
					// "44" becomes "+44"; a null prefix clears the field.
					String country = parent.getItemAtPosition(position).toString();
					if (invertIndex.containsKey(country)) {
						StringBundle countryObj = invertIndex.get(country);
						countryCode = countryObj.first;
						if(countryObj.second != null) {
							mobileEditText.setText(countryObj.second.startsWith("+") ? countryObj.second : "+" + countryObj.second);
						} else {
							mobileEditText.setText("");
						}
					}				
				}

				@Override
				public void onNothingSelected(
						AdapterView<?> parent) {
					countrySpinner.setSelection(0);	
				}
			});
		} catch (Exception e) {
			// If loading fails, countryCode stays null and onValidationSucceeded keeps asking for
			// a country.
			Toast.makeText(this, "Failed to get country list", Toast.LENGTH_SHORT).show();
		}
	}

	public void validateClick(View view) {
		validator.validate();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
						.getFlags() == 6)) {
			validateButton.performClick();
			handled = true;
		}
		return handled;
	}

	@Override
	public final void onValidationFailed(View field, Rule<?> error) {
		String reason = error.getFailureMessage();
		if (field instanceof EditText) {
			field.requestFocus();
			((EditText) field).setError(reason);
		} else {
			Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public final void onValidationSucceeded() {	
		
		// The country check comes after field validation because the spinner has no Saripaar rule.
		if (countryCode == null) {
			countrySpinner.performClick();
			Toast.makeText(this,
					getString(R.string.select_your_country),
					Toast.LENGTH_SHORT).show();
			return;
		}
		

		email = emailEditText.getText()
				.toString().trim();
		password = passwordEditText
				.getText().toString();
		firstName = firstNameEditText
				.getText().toString().trim();
		lastName = lastNameEditText
				.getText().toString().trim();
		mobile = mobileEditText.getText()
				.toString().trim();
		
		// showing spin dialog before start of loading
		if (!isFinishing() && RegisterActivity.this != null) {
			// The dialog is not cancelable, so it stays up until a response arrives; it is skipped
			// when the activity is already finishing.
			progressDialog = LoadingDialog.createLoadingDialog(RegisterActivity.this,
					getString(R.string.sending_verification_code));
			progressDialog.show();
			progressDialog.setCancelable(false);
		}
		
		
		// Status 1 means the email and mobile are accepted, and only then are codes sent to both.
		loginRegisterWebService.validateUserData(email, mobile, new Response.Listener<BaseStatusResponse>() {			
			@Override
			public void onResponse(BaseStatusResponse response) {
				if (response.getStatus() == 1) {

					smsWebService.sendMobileEmailCode(mobile, email,
							new Response.Listener<MobileAndEmailCodesResponse>() {
								@Override
								public void onResponse(
										MobileAndEmailCodesResponse result) {
									
									hideProgressDialog();
									// All collected values, including the password, travel to
									// ConfirmActivity as extras, and this activity finishes so
									// Back does not return to the form.
									Intent intent = new Intent(
											getBaseContext(),
											ConfirmActivity.class);
									intent.putExtra("name", firstName);
									intent.putExtra("surname", lastName);
									intent.putExtra("email", email);
									intent.putExtra("mobile", mobile);
									intent.putExtra("country", countryCode);
									intent.putExtra("password", password);
									startActivity(intent);
									finish();
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(
										VolleyError error) {
									hideProgressDialog();
									AppLog.error(TAG, "error", error);
									AlertDialogs.showErrorDialog(
											RegisterActivity.this,
											R.string.reg_error);
								}
							});
				} else {
					// Server messages are matched by substring to pick a localized error and focus
					// the related field; a null or unknown message gets the generic error.
					hideProgressDialog();
					String responseMsg = response.getMsg();
					if (responseMsg != null) {
						if (responseMsg
								.contains("Email is already used")) {
							AlertDialogs
									.showErrorDialog(
											RegisterActivity.this,
											R.string.reg_email_in_use_message);
							emailEditText.requestFocus();
						} else if (responseMsg
								.contains("Mobile is already used")) {
							AlertDialogs
									.showErrorDialog(
											RegisterActivity.this,
											R.string.reg_mobile_in_use_message);
							mobileEditText.requestFocus();
						} else if (responseMsg
								.contains("Email does not contain valid a e-mail address")) {
							AlertDialogs
									.showErrorDialog(
											RegisterActivity.this,
											R.string.reg_email_invalid_message);
							emailEditText.requestFocus();
						} else {
							AlertDialogs
									.showErrorDialog(
											RegisterActivity.this,
											R.string.reg_error);
						}
					} else {
						AlertDialogs.showErrorDialog(
								RegisterActivity.this,
								R.string.reg_error);
					}
				}
			}
		}, new Response.ErrorListener() {			
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				AppLog.error(TAG, "error", error);
				AlertDialogs.showErrorDialog(
						RegisterActivity.this,
						R.string.reg_error);
			}
		});
	}
	
	/**
	 * Safe to call repeatedly or before any dialog exists.
	 */
	public final void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses any showing dialog so it is not left attached to a destroyed activity.
		hideProgressDialog();
		super.onDestroy();
	}
	
}

/*
 * Collects email, first and last name, mobile number and country from a user arriving through a
 * Facebook or Twitter login, then registers them in two chained server calls before opening
 * ConfirmActivity. onCreate prefills the form from a LoginUser extra, decides Facebook or Twitter
 * by whether EXTRA_FACEBOOK_TOKEN is present, and builds the country spinner. The Validate button,
 * or the Done key on the mobile field, runs the annotation validator. Its success callback checks
 * the country, asks the server to validate the email and mobile, and on status 1 requests the
 * verification codes. One shared progress dialog spans both calls and is dismissed on every
 * response and error path.
 */
package com.lorrevex.aisteps.ui.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.error.VolleyError;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.LoginRegisterWebService;
import com.lorrevex.aisteps.rest.SmsWebService;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.rest.entity.v3.MobileAndEmailCodesResponse;
import com.lorrevex.aisteps.rest.entity.LoginUser;
import com.lorrevex.aisteps.user.UserService;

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

/**
 * Registration form for users signing in through Facebook or Twitter.
 *
 */
@ContentView(R.layout.activity_registration_facebook)
public class FacebookTwitterRegistrationActivity extends BaseRoboFragmentActivity implements TextView.OnEditorActionListener, Validator.ValidationListener {
	// Tag
	public static final String simpleClassName = FacebookTwitterRegistrationActivity.class.getSimpleName();

	// Views
	@Required(order = 1)
	@InjectView(R.id.fbregister_contact_name_et)
	@Email(order = 2, messageResId = R.string.reg_email_invalid_message)
	EditText emailField;

	/**
	 * Has no validation annotation; a missing country is caught in onValidationSucceeded through
	 * countryCode instead.
	 */
	@InjectView(R.id.fbregister_country_spinner)
	Spinner countrySpinner;

	/**
	 * The order values give the validator its rule sequence; onValidationFailed receives a single
	 * view and rule per failure.
	 */
	@Required(order = 5)
	@TextRule(order = 6, minLength = 1, messageResId = R.string.reg_firstname_invalid_message)
	@InjectView(R.id.fbregister_contact_firstname_et)
	private EditText firstNameField;

	@Required(order = 7)
	@TextRule(order = 8, minLength = 1, messageResId = R.string.reg_lastname_invalid_message)
	@InjectView(R.id.fbregister_contact_lastname_et)
	private EditText lastNameField;

	@Required(order = 9)
	@TextRule(order = 10, minLength = 1, messageResId = R.string.reg_mobile_invalid_message)
	@InjectView(R.id.fbregister_mobile_et)
	EditText mobileField;

	@InjectView(R.id.fbregister_validate_iw)
	private Button validateButton;

	@Inject
	SmsWebService smsService;

	// Injections
	@Inject
	private LoginRegisterWebService loginRegisterService;

	// Misc
	private Validator validator;
	/**
	 * Stays null if validation succeeds while the activity is finishing, which is why
	 * dismissProgressDialog checks for null.
	 */
	private AlertDialog progressDialog;
	/**
	 * Stays null until a spinner entry that is a key of the country map is chosen; the "Choose
	 * your country" placeholder never sets it.
	 */
	String countryCode;
	/**
	 * Facebook fields are filled only when the launch intent carries EXTRA_FACEBOOK_TOKEN, the
	 * Twitter fields otherwise. A non-null facebookId later decides which set goes to
	 * ConfirmActivity.
	 */
	String facebookId;
	String facebookToken;
	String twitterId;
	String twitterToken;
	String twitterSecret;

	/**
	 * Runs after every annotated rule has passed; the country check and the two server calls
	 * happen only here.
	 */
	@Override
	public final void onValidationSucceeded() {
		// Checked before any network call; performClick opens the spinner so the user can pick
		// straight away.
		if ( countryCode == null ) {
			countrySpinner.performClick();
			Toast.makeText( this, getString( R.string.select_your_country ), Toast.LENGTH_SHORT ).show();
			return;
		}

		// Values are trimmed and captured as finals so the nested callbacks send exactly what was
		// validated.
		final String email = emailField.getText().toString().trim();
		final String firstName = firstNameField.getText().toString().trim();
		final String lastName = lastNameField.getText().toString().trim();
		final String mobile = mobileField.getText().toString().trim();

		if ( this != null && !isFinishing() ) {
			// Not cancelable, so the dialog stays up until a callback dismisses it.
			progressDialog = LoadingDialog.createLoadingDialog( this, getString( R.string.sending_verification_code ) );
			progressDialog.show();
			progressDialog.setCancelable( false );
		}
		loginRegisterService.validateUserData( email, mobile, new Listener<BaseStatusResponse>() {
			@Override
			public void onResponse( BaseStatusResponse data ) {
				final BaseStatusResponse status = (BaseStatusResponse) data;

				// Status 1 means the email and mobile were accepted; only then are the codes
				// requested, so a rejected form never sends a code.
				if ( status.getStatus() == 1 ) {
					// Send SMS code service
					smsService.sendMobileEmailCode( mobile, email, new Listener<MobileAndEmailCodesResponse>() {
						@Override
						public void onResponse( MobileAndEmailCodesResponse code ) {
							dismissProgressDialog();

							final Intent confirmIntent = new Intent( getBaseContext(), ConfirmActivity.class );

							confirmIntent.putExtra( "name", firstName );

							confirmIntent.putExtra( "surname", lastName );

							confirmIntent.putExtra( "email", email );

							confirmIntent.putExtra( "mobile", mobile );

							confirmIntent.putExtra( "country", countryCode );

							// With no LOGIN_RESPONSE extra, facebookId is null, so this takes the
							// Twitter branch and the three Twitter extras are null.
							if ( facebookId != null ) {
								confirmIntent.putExtra( "facebook_id", facebookId );

								confirmIntent.putExtra( "fb_token", facebookToken );
							} else {
								confirmIntent.putExtra( "EXTRA_TWITTER_ID", twitterId );

								confirmIntent.putExtra( "EXTRA_TWITTER_TOKEN", twitterToken );

								confirmIntent.putExtra( "EXTRA_TWITTER_SECRET", twitterSecret );
							}

							// REORDER_TO_FRONT brings an existing ConfirmActivity forward instead
							// of stacking a new one, and finish removes this form from the back
							// stack.
							confirmIntent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
							startActivity( confirmIntent );
							finish();
						}

					}, new ErrorListener() {
						// The SMS failure shows the generic error. The form stays filled so the
						// user can submit again.
						@Override
						public void onErrorResponse( VolleyError Error ) {
							dismissProgressDialog();
							AppLog.logError( simpleClassName, "error", Error );
							AlertDialogs.showErrorDialog( FacebookTwitterRegistrationActivity.this, R.string.reg_error );
						}
					} );
				} else {
					dismissProgressDialog();
					// The server text is matched by substring in a fixed order: email in use,
					// mobile in use, then invalid email. For example, "Mobile is already used"
					// shows reg_mobile_in_use_message and focuses the mobile field. Any other
					// text, or a null message, shows the generic reg_error.
					final String msg = status.getMsg();
					if ( msg != null ) {
						if ( msg.contains( "Email is already used" ) ) {
							AlertDialogs.showErrorDialog( FacebookTwitterRegistrationActivity.this, R.string.reg_email_in_use_message );
							emailField.requestFocus();
						} else if ( msg.contains( "Mobile is already used" ) ) {
							AlertDialogs.showErrorDialog( FacebookTwitterRegistrationActivity.this, R.string.reg_mobile_in_use_message );
							mobileField.requestFocus();
						} else if ( msg.contains( "Email does not contain valid a e-mail address" ) ) {
							AlertDialogs.showErrorDialog( FacebookTwitterRegistrationActivity.this, R.string.reg_email_invalid_message );
							emailField.requestFocus();
						} else {
							AlertDialogs.showErrorDialog( FacebookTwitterRegistrationActivity.this, R.string.reg_error );
						}
					} else {
						AlertDialogs.showErrorDialog( FacebookTwitterRegistrationActivity.this, R.string.reg_error );
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse( VolleyError Error ) {
				dismissProgressDialog();
				AppLog.logError( simpleClassName, "error", Error );
				AlertDialogs.showErrorDialog( FacebookTwitterRegistrationActivity.this, R.string.reg_error );
			}

		} );
	}

	/**
	 * An EditText gets focus and an inline error; any other view, such as the spinner, gets a
	 * short toast instead.
	 */
	@Override
	public final void onValidationFailed( final View view, final Rule<?> error ) {
		final String message = error.getFailureMessage();
		if ( view instanceof EditText ) {
			view.requestFocus();
			( (EditText) view ).setError( message );
		} else {
			Toast.makeText( this, message, Toast.LENGTH_SHORT ).show();
		}
	}

	/**
	 * A no-op when the dialog was never created or is already hidden, so every callback can call
	 * it.
	 */
	public final void dismissProgressDialog() {
		if ( progressDialog != null && progressDialog.isShowing() ) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Back clears the Facebook session whichever network the user came from.
	 */
	@Override
	public void onBackPressed() {
		UserService.clearFacebookSession( (Context) this );
		super.onBackPressed();
	}

	@Override
	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		final ActionBar abar = getActionBar();
		if ( abar != null ) {
			abar.setTitle( getString( R.string.create_account_label ) );
		}

		// The serializable extra is cast to LoginUser; when it is absent the form starts empty and
		// no social fields are set.
		LoginUser loginResponse = null;
		Object o = getIntent().getSerializableExtra( "LOGIN_RESPONSE" );
		if ( o != null ) {
			loginResponse = (LoginUser) o;
		}

		if ( loginResponse != null ) {
			// prefill fields from response
			firstNameField.setText( loginResponse.getName() );
			lastNameField.setText( loginResponse.getSurname() );
			emailField.setText( loginResponse.getEmail() );
			mobileField.setText( loginResponse.getMobile() );

			if ( getIntent().hasExtra( "EXTRA_FACEBOOK_TOKEN" ) ) {
				facebookId = loginResponse.getFacebookId();
				facebookToken = getIntent().getStringExtra( "EXTRA_FACEBOOK_TOKEN" );
			} else {
				twitterId = loginResponse.getTwitterId();
				twitterToken = getIntent().getStringExtra( "EXTRA_TWITTER_TOKEN" );
				twitterSecret = getIntent().getStringExtra( "EXTRA_TWITTER_SECRET" );
			}
		}

		// The validator is built over this activity, so it reads the annotations on the fields
		// above.
		validator = new Validator( this );
		validator.setValidationListener( this );

		// Lets the keyboard's Done key on the last field submit the form through onEditorAction.
		mobileField.setOnEditorActionListener( this );

		final CountryLoader countriesReader = new CountryLoader( this );
		try {
			final List<StringBundle> countries = countriesReader.loadCountries();

			// Countries are keyed by their third value, which is the text shown in the spinner. A
			// duplicate key keeps the bundle loaded last.
			final Map<String, StringBundle> countriesMap = new HashMap<String, StringBundle>();
			for ( final StringBundle sb : countries ) {
				countriesMap.put( sb.third, sb );
			}

			// Names are sorted before the placeholder is inserted at index 0, so position 0 is
			// never a map key.
			final List<String> countryNames = new ArrayList<String>( countriesMap.keySet() );
			Collections.sort( countryNames );
			countryNames.add( 0, "Choose your country" );

			final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, countryNames );
			dataAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
			countrySpinner.setAdapter( dataAdapter );

			countrySpinner.setOnItemSelectedListener( new OnItemSelectedListener() {
				@Override
				public void onItemSelected( final AdapterView<?> parentView, final View selectedItemView, final int position, final long id ) {
					final String selectedText = String.valueOf( parentView.getItemAtPosition( position ) );
					if ( countriesMap.containsKey( selectedText ) ) {
						final StringBundle country = countriesMap.get( selectedText );
						// The bundle's first value becomes countryCode. Its second value replaces
						// the mobile field with a leading "+", so "44" becomes "+44" and "+44"
						// stays unchanged. A prefilled or typed number is overwritten.
						countryCode = country.first;
						if ( country.second != null ) {
							mobileField.setText( country.second.startsWith( "+" ) ? country.second : "+" + country.second );
						} else {
							mobileField.setText( "" );
						}
					}
				}

				@Override
				public void onNothingSelected( final AdapterView<?> parentView ) {
					countrySpinner.setSelection( 0 );
				}
			} );
		} catch ( final Exception e ) {
			Toast.makeText( this, "Failed to get country list", Toast.LENGTH_SHORT ).show();
		}
	}

	@Override
	public boolean onEditorAction( final TextView v, final int actionId, final KeyEvent event ) {
		// Accepts either the Done action id or a key-down event whose flags equal IME_ACTION_DONE.
		// Clicking the button sends the keyboard path through the same handler as a tap.
		if ( ( actionId == EditorInfo.IME_ACTION_DONE ) || ( event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getFlags() == EditorInfo.IME_ACTION_DONE ) ) {
			validateButton.performClick();
			return true;
		}

		return false;
	}

	/**
	 * Has the View-parameter signature of a layout click handler. validate() ends in either
	 * onValidationSucceeded or onValidationFailed.
	 */
	public void validateClick( final View view ) {
		validator.validate();
	}
}

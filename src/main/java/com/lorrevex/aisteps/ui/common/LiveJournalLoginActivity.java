/*
 * A login screen with two annotated fields checked by a Saripaar Validator. The validator is
 * created in onCreate. It runs when the login click handler is called or when the keyboard's done
 * action fires from the password field. On success, the listener returns the trimmed username and
 * password to the caller as the activity result. On failure, FieldErrorHandler handles the errors
 * and the screen stays open.
 */
package com.lorrevex.aisteps.ui.common;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.BaseRoboActivity;
import com.lorrevex.aisteps.utils.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.FieldErrorHandler;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.mobsandgeeks.saripaar.Validator;

@ContentView(R.layout.activity_livejournal_login)
public class LiveJournalLoginActivity extends BaseRoboActivity implements
		OnEditorActionListener {

	private static final String TAG = LiveJournalLoginActivity.class.getCanonicalName();

	/**
	 * The order values set the sequence in which Saripaar checks the rules. The username's
	 * required and text rules come first, then the password's.
	 */
	@Required(order = 1)
	@TextRule(order = 2, messageResId = R.string.reg_fill_required_message)
	@InjectView(R.id.lj_username)
	EditText usernameField;

	@Required(order = 3)
	@TextRule(order = 4, minLength = 1, messageResId = R.string.reg_password_invalid_message)
	@InjectView(R.id.lj_password)
	EditText passwordField;

	private Validator loginHelper;

    /**
     * This only starts validation, and the outcome is delivered through the listener set in
     * onCreate. So it must not be called before onCreate has created loginHelper.
     */
    public void ljLoginClick(final View v)
    {
    	loginHelper.validate();
    }

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.sync);
		}

		// The validator and the editor listener below use the injected fields. They are therefore
		// set up after super.onCreate, which applies the @ContentView layout.
		loginHelper = new Validator(this);
		// This onValidationSucceeded override is where the result is sent. It returns the trimmed fields as
		// RESULT_OK and closes the screen without clearing anything.
		loginHelper.setValidationListener(new FieldErrorHandler(LiveJournalLoginActivity.this) {

			@Override
			public final void onValidationSucceeded() {

				String username = StringUtils
						.getTrimmedText(usernameField);
				String password = StringUtils
						.getTrimmedText(passwordField);

				Intent resultIntent = new Intent();
				resultIntent.putExtra("EXTRA_USERNAME",
						username);
				resultIntent.putExtra("EXTRA_PASSWORD",
						password);
				LiveJournalLoginActivity.this.setResult(RESULT_OK, resultIntent);
				LiveJournalLoginActivity.this.finish();
			}
		});

		passwordField.setOnEditorActionListener(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Two cases count as a submit: the IME done action, or a key-down event whose flags equal
		// exactly FLAG_SOFT_KEYBOARD | FLAG_KEEP_TOUCH_MODE. Any other flag combination returns
		// false, which lets the event continue to other handlers.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
						.getFlags() == (KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE))) {
			// User is finished
			ljLoginClick(v);
			return true;
		}
		return false;
	}
}

/*
 * Runs the login-code screen, which reuses the confirmation layout. It overrides styleButton so
 * the button reads "sign in" and "signing in". It overrides hideView to remove a view from layout
 * entirely. createController wires the layout's views into a LoginCodeController built from the
 * request id, user id and phone number extras. It then applies the same view setup steps as the
 * other code screens.
 */
package com.digits.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.BundleUtils;
import unnamed.DigitsController;
import unnamed.IdResources;
import unnamed.KeyboardUtils;
import unnamed.LayoutResources;
import unnamed.LoginCodeController;
import unnamed.StringResources;

/**
 * Activity for handling the confirmation steps of the Login flow
 */
public class LoginCodeActivity extends DigitsActivity {
    EditText confirmationEditText;
    StateButton createAccountButton;
    /**
     * The terms text is looked up only so hideView can remove it from this screen.
     */
    TextView termsText; // hidden

    @Override
    final int getLayoutId() {
        return LayoutResources.dgts__activity_confirmation;
    }

    @Override
    final void hideView(TextView view) {
        // GONE removes the view from layout as well as hiding it, so it takes no space.
        view.setVisibility(View.GONE);
    }

    @Override
    final void styleButton(StateButton button) {
        int signIn = StringResources.dgts__sign_in;
        int sigingIn = StringResources.dgts__signing_in;
        // The finish label reuses the sign-in string, so the button shows the same text before and
        // after progress.
        int login_button = StringResources.dgts__sign_in;

        final Context context = button.getContext();
        button.startText = context.getString(signIn);
        button.progressText = context.getString(sigingIn);
        button.finishText = context.getString(login_button);
        // updateText pushes the new labels onto the button before the superclass styling runs.
        button.updateText();

        super.styleButton(button);
    }

    @Override
    final boolean checkExtras(Bundle extras) {
        // "phone_number" is read in createController but is not required here; Bundle.getString
        // returns null when it is absent.
        return BundleUtils.hasAllKeys(extras, "receiver", "request_id", "user_id");
    }

    @Override
    final DigitsController createController(Bundle extras) {
        confirmationEditText = (EditText) findViewById(IdResources.dgts__confirmationEditText);
        createAccountButton = (StateButton) findViewById(IdResources.dgts__createAccount);
        termsText = (TextView) findViewById(IdResources.dgts__termsTextCreateAccount);
        final TextView resendConfirmationText = (TextView) findViewById(
                IdResources.dgts__resendConfirmation);

        controller = new LoginCodeController(
                extras.<ResultReceiver>getParcelable("receiver"),
                createAccountButton,
                confirmationEditText,
                extras.getString("request_id"),
                extras.getLong("user_id"),
                extras.getString("phone_number"));
        setUpEditText(confirmationEditText);
        styleButton(createAccountButton);
        // Calls the GONE override above, not the inherited version.
        hideView(termsText);
        setUpResendText(resendConfirmationText);
        KeyboardUtils.showKeyboard(this, confirmationEditText);
        return controller;
    }
}

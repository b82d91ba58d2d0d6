/*
 * Runs the code-confirmation screen. It accepts the launch extras only when both "receiver" and
 * "phone_number" are present. createController then finds the screen's views and builds a
 * DigitsPhoneLogin controller from those views and the extras. It also prepares the entry field,
 * button, terms text and resend link, then opens the keyboard.
 */
package com.digits.sdk.android;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.BundleUtils;
import unnamed.DigitsController;
import unnamed.DigitsPhoneLogin;
import unnamed.IdResources;
import unnamed.KeyboardUtils;
import unnamed.LayoutResources;

/**
 * Activity for handling the confirmation steps of the Digits flow
 */
public class ConfirmationCodeActivity extends DigitsActivity {
    EditText confirmationEditText;
    StateButton createAccountButton;
    TextView termsText;
    private TextView resendConfirmationText;

    @Override
    final int getLayoutId() {
        return LayoutResources.dgts__activity_confirmation;
    }

    @Override
    final boolean checkExtras(Bundle extras) {
        // createController reads both of these keys, so this check gates the bundle it will
        // receive.
        return BundleUtils.hasAllKeys(extras, "receiver", "phone_number");
    }

    @Override
    final DigitsController createController(Bundle extras) {
        // findViewById only finds these views when the content view holds the layout named by
        // getLayoutId.
        confirmationEditText = (EditText) findViewById(IdResources.dgts__confirmationEditText);
        createAccountButton = (StateButton) findViewById(IdResources.dgts__createAccount);
        termsText = (TextView) findViewById(IdResources.dgts__termsTextCreateAccount);
        resendConfirmationText = (TextView) findViewById(IdResources.dgts__resendConfirmation);
        // The controller is stored in the inherited field and also returned to the caller.
        controller = new DigitsPhoneLogin(
                extras.<ResultReceiver>getParcelable("receiver"),
                createAccountButton,
                confirmationEditText,
                extras.getString("phone_number"));
        setUpEditText(confirmationEditText);
        styleButton(createAccountButton);
        hideView(termsText);
        setUpResendText(resendConfirmationText);
        // The keyboard opens on the code field so the user can type at once.
        KeyboardUtils.showKeyboard(this, confirmationEditText);
        return controller;
    }
}

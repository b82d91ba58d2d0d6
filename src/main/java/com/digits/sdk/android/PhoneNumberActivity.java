/*
 * Runs the phone-number entry screen. It requires only a "receiver" extra. createController finds
 * the country spinner, send button, number field and terms text. It then builds a
 * PhoneNumberController over them and styles the field and button. Taps on the country spinner are
 * passed to that controller.
 */
package com.digits.sdk.android;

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
import unnamed.PhoneNumberController;

/**
 * Activity used for entering a phone number
 */
public class PhoneNumberActivity extends DigitsActivity {
    @Override
    final int getLayoutId() {
        return LayoutResources.dgts__activity_phone_number;
    }

    @Override
    final boolean checkExtras(Bundle extras) {
        // Only the result receiver is needed, because the number itself is entered on this screen.
        return BundleUtils.hasAllKeys(extras, "receiver");
    }

    @Override
    final DigitsController createController(Bundle extras) {
        final CountryListSpinner countryCodeSpinner = (CountryListSpinner) findViewById(
                IdResources.dgts__countryCode);
        final StateButton sendCodeButton = (StateButton) findViewById(IdResources.dgts__sendCodeButton);
        final EditText phoneNumberEditText = (EditText) findViewById(
                IdResources.dgts__phoneNumberEditText);
        final TextView tosText = (TextView) findViewById(IdResources.dgts__termsText);

        // The spinner is handed to the controller, which can use it together with the typed
        // number.
        controller = new PhoneNumberController(
                extras.<ResultReceiver>getParcelable("receiver"),
                sendCodeButton, phoneNumberEditText, countryCodeSpinner);

        setUpEditText(phoneNumberEditText);
        styleButton(sendCodeButton);
        // The terms text is hidden through the inherited hideView.
        hideView(tosText);

        // The listener reads the controller field when the tap happens, by which point it holds
        // the PhoneNumberController built above.
        countryCodeSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onCountryCodeClick();
            }
        });
        // Focuses the keyboard on the number field.
        KeyboardUtils.showKeyboard(this, phoneNumberEditText);
        return controller;
    }
}

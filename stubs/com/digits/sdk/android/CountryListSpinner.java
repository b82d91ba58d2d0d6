/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), which no registry serves and
 * whose sign-in service can't be had here: the members the app's Digits screens call, no server.
 */
package com.digits.sdk.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The country-code picker button of the phone-number screen. */
public class CountryListSpinner extends Button {

    public CountryListSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

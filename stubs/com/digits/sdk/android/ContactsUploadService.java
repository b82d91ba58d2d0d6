/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), which no registry serves and
 * whose sign-in service can't be had here: the members the app's Digits screens call, no server.
 */
package com.digits.sdk.android;

import android.app.IntentService;
import android.content.Intent;

/** Uploads the address book to Digits; with no Digits server there is nothing to upload to. */
public class ContactsUploadService extends IntentService {

    public ContactsUploadService() {
        super("ContactsUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}

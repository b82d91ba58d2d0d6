/*
 * Unregisters the current user by marking their stored SIP profile inactive and broadcasting an
 * account-changed intent with its id; the row itself is kept. The lookup, provider update and
 * broadcast all run inside a BaseAsyncTask started by unregisterSip, not directly in the caller.
 * If no profile matches the user's SIP id, only a debug line is logged.
 */
package com.lorrevex.aisteps.sip.impl.pjsip.service;

import android.content.ContentUris;
import android.content.Intent;

import com.google.inject.Inject;
import com.lorrevex.aisteps.sip.api.service.UnregisterSipIntentService;
import com.lorrevex.aisteps.user.UserService;
import com.tlccomsip.api.SipProfile;

import unnamed.BaseAsyncTask;
import unnamed.AppLog;
import unnamed.SipProfileLookup;

public class PjsipUnregisterSipIntentService extends UnregisterSipIntentService {

    @Inject
    UserService userService;

	final SipProfileLookup profileStore = new SipProfileLookup();

    public PjsipUnregisterSipIntentService() {
        super(logTag);
    }

    @Override
	public final void unregisterSip() {
		new BaseAsyncTask(this) {
			@Override
			public Object call() {
                AppLog.debug(logTag, "sending sip unregister...");
                AppLog.debug(logTag, "unregisterClient");

                String sipId = userService.getSipId();
                // The profile is found by the SIP id the user service holds at the moment the task
                // runs.
                SipProfile account = profileStore.getExistingAccount(context, sipId);
                if (account != null) {
                    // Only the active flag changes; writing the full content values back keeps the
                    // row's other fields as they were read.
                    account.active = false;
                    context.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id), account.getDbContentValues(),
                            null, null);
                    Intent intent = new Intent("com.tlccomsip.service.ACCOUNT_CHANGED");
                    intent.putExtra("id", account.id);
                    context.sendBroadcast(intent);
                } else {
                    AppLog.debug(logTag, "Could not find account for sipId = " + sipId);
                }
                // The task has no result to hand back, so call returns null.
                return null;
			}
		}.execute();
	}
}

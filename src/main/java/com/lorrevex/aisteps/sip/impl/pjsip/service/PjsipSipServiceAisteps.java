/*
 * Starts, stops and queries the SIP stack behind a remote service connection. isSipStarted asks
 * the bound service and treats a missing binding or a RemoteException as not started. startSip and
 * stopSip both first mark every stored account inactive, broadcasting an account-changed intent
 * for each. Then startSip starts the SIP service inside this app's package, while stopSip
 * broadcasts that the service may be stopped. After a start, accounts stay inactive until
 * something such as a login saves one as active again.
 */
package com.lorrevex.aisteps.sip.impl.pjsip.service;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.lorrevex.aisteps.sip.api.service.AistepsSipService;
import com.tlccomsip.api.SipProfile;

import java.util.ArrayList;

import unnamed.ISipService;
import unnamed.AppLog;
import unnamed.SipServiceConnector;

public class PjsipSipServiceAisteps extends AistepsSipService {

	private static final String logTag = PjsipSipServiceAisteps.class.getName();

    @Inject
    private Context context;

    @Inject
    private SipServiceConnector sipServiceProvider;

    /**
     * Each profile is written back and announced separately, so listeners get one broadcast per
     * account; with no profiles, nothing is sent.
     */
    private void deactivateAllAccounts() {
        ArrayList<SipProfile> allProfiles = SipProfile.getAllProfiles(context);
        AppLog.debug(logTag, "Make all accounts inactive! allProfiles size =  " + allProfiles.size());
        for (SipProfile account : allProfiles)
        {
            AppLog.debug(logTag, "profile " + account.username + " id = " + account.id);
            account.active = false;
            context.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id), account.getDbContentValues(),
                    null, null);
            Intent intent = new Intent("com.tlccomsip.service.ACCOUNT_CHANGED");
            intent.putExtra("id", account.id);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public final boolean isSipStarted() {

        boolean isStarted = false;
        try {
            ISipService sipService = sipServiceProvider.getSipService();
            if (sipService != null)
            {
                isStarted = sipService.isStarted();
            }
        } catch (RemoteException e) {
            AppLog.error(logTag, "isSipStarted", e);
        }
        return isStarted;
    }

    @Override
	public final void startSip() {
        AppLog.debug(logTag, "startStack");
        // Deactivation runs before the start, so the service starts with no active account.
        deactivateAllAccounts();
        Intent sipServiceIntent = new Intent("com.tlccomsip.service.SipService");
        // Restricting the intent to this app's package makes it explicit, which Android requires
        // for startService.
        sipServiceIntent.setPackage(context.getPackageName());
        context.startService(sipServiceIntent);
    }

    @Override
	public final void stopSip() {
        AppLog.debug(logTag, "stopStack");
        deactivateAllAccounts();
		// Stopping is requested with a broadcast rather than a stopService call.
		Intent stopSipServiceIntent = new Intent("com.tlccomsip.service.ACTION_SIP_CAN_BE_STOPPED");
		context.sendBroadcast(stopSipServiceIntent);
	}

}

/*
 * Abstract intent service that calls the subclass's unregisterSip for every handled intent.
 * requestUnregister starts the concrete class named by SipInjectionModule, and the intent service
 * runs the handler on its worker thread, queueing repeated requests.
 */
package com.lorrevex.aisteps.sip.api.service;

import android.content.Context;
import android.content.Intent;

import com.lorrevex.aisteps.inject.SipInjectionModule;

import roboguice.service.RoboIntentService;

import unnamed.AppLog;

public abstract class UnregisterSipIntentService extends RoboIntentService {

    public static final String logTag = UnregisterSipIntentService.class.getName();

    public static void requestUnregister(Context context) {
        context.startService(new Intent(context, SipInjectionModule.getPjsipUnregisterSipIntentServiceClass()));
    }

    public UnregisterSipIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.debug(logTag, "onHandleIntent ");

        unregisterSip();
    }

    public abstract void unregisterSip();
}

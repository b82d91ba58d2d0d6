/*
 * Keeps a logged-in user's presence posted to the server and pulls in new contact requests when
 * the server reports any. scheduleService sets a repeating alarm that starts this IntentService
 * about every 10 seconds, and cancelService removes that alarm. onHandleIntent also removes it
 * when the last login failed. Each run posts the presence state. If the server returns an
 * incoming-contact-request timestamp newer than the stored LAST_USER_LIST_MODIFICATION_TIME, the
 * run fetches the contacts, refreshes their display names, records unconfirmed ones as recent
 * events, stores the timestamp and broadcasts a change. A failed presence post starts a new login
 * instead.
 */
package com.lorrevex.aisteps.core.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.facebook.Session;
import com.google.inject.Inject;
import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.core.LoginService$2;
import com.lorrevex.aisteps.core.LoginService$3;
import com.lorrevex.aisteps.core.LoginService$4;
import com.lorrevex.aisteps.core.LoginService$5;
import com.lorrevex.aisteps.recents.RecentContactEvent;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.DisplayNameService;
import com.lorrevex.aisteps.rest.PresenceWebService;
import com.lorrevex.aisteps.rest.entity.UpdatePresenceStatusResponse;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.lorrevex.aisteps.rest.entity.contacts.ContactData;
import com.lorrevex.aisteps.user.UserService;

import roboguice.service.RoboIntentService;

import unnamed.AppLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HttpReRegistrationService extends RoboIntentService {
    /**
     * Used both as the log tag and, through the constructor, as the name of the IntentService
     * worker thread.
     */
    static final String TAG = HttpReRegistrationService.class.getName();
    @Inject
    Context context;

    @Inject
    LoginService loginService;

    @Inject
    UserService userService;

    @Inject
    private PresenceWebService presenceWebService;

    @Inject
    RecentsService recentsService;

    @Inject
    ContactsWebService contactsWebService;

    @Inject
    DisplayNameService displayNameService;

    public HttpReRegistrationService() {
        super(TAG);
    }

    public static void cancelService(Context context) {
        AppLog.debug(TAG, "@@@ @@@ @@@was killed cancelService in HttpReRegistrationService");

        Intent intent = new Intent(context, HttpReRegistrationService.class);
        // AlarmManager.cancel only matches a PendingIntent equal to the scheduled one: same
        // component, request code 0 and no extras, as built in scheduleService. Change both places
        // together.
        PendingIntent piWiFiCheck = PendingIntent.getService(
                context,
                0/*requestCode*/,
                intent,
                0/*flags*/);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(piWiFiCheck);
    }

    public static void scheduleService(Context context, boolean enable) {
        AppLog.debug(TAG, " scheduleService SHEDULE SERVICE " + enable);
        if (enable) {
            Intent intent = new Intent(context, HttpReRegistrationService.class);
            PendingIntent piWiFiCheck = PendingIntent.getService(
                    context,
                    0/*requestCode*/,
                    intent,
                    0/*flags*/);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Removes any earlier alarm for this PendingIntent first, so repeated calls leave a
            // single schedule.
            alarmManager.cancel(piWiFiCheck);

            // ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device. The
            // first run is due about 10 s from now and then every 10 s. Because the alarm is
            // inexact, the system may shift or batch deliveries.
            alarmManager.setInexactRepeating(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 10 * 1000 /*initial delay in ms*/,
                    10 * 1000 /*interval in ms*/,
                    piWiFiCheck);
        } else {
            // Calling with false is the same as calling cancelService.
            cancelService(context);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started by the alarm and never bound, so it offers no binder.
        return null;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Stops the polling alarm when the last login failed, so no more presence posts are sent.
        // Only a new scheduleService(context, true) call restarts it.
        if (!userService.wasLastLoginSuccessful()) {
            cancelService(this);
            return;
        }

        if (intent != null) {

            boolean isProSelected = userService.isProSelected();
            String userId = userService.getUserId();

            // The request is asynchronous. Both listeners run later, after onHandleIntent has
            // returned, so nothing after this call can use their results.
            presenceWebService.updatePresenceStatus(userId, isProSelected, userService.getPresenceState(), new Response.Listener<UpdatePresenceStatusResponse>() {
                @Override
                public void onResponse(UpdatePresenceStatusResponse response) {
                    if (response != null) {

                        SharedPreferences prefs = HttpReRegistrationService.this.userService.getSipPreferences();
                        // Falls back to 0 when there are no preferences or no stored value, so any
                        // positive server timestamp leads to a fetch.
                        long dbuserListModificationTimeStamp = 0;
                        if (prefs != null) {
                            dbuserListModificationTimeStamp = prefs.getLong("LAST_USER_LIST_MODIFICATION_TIME", 0);
                        }

                        AppLog.e(TAG, "response.getIncomingContactRequestTimestamp() " + response.getIncomingContactRequestTimestamp()+ "; dbTime " +  dbuserListModificationTimeStamp);

                        // Example: stored 1000 and server 1500 leads to a contact fetch. Server
                        // 1000 or 900 skips the fetch, and the else branch stores the server
                        // value.
                        if (response.getIncomingContactRequestTimestamp() > dbuserListModificationTimeStamp) {

                            AppLog.e(TAG, "response.getIncomingContactRequestTimestamp() > dbTime");
                            final long fetchedTimestamp = response.getIncomingContactRequestTimestamp();

                            contactsWebService.getUserContacts(new Response.Listener<ContactData>() {
                                @Override
                                public void onResponse(ContactData contactsData) {
                                    final List<Contact> requestedContacts = new ArrayList<Contact>();
                                    if (contactsData != null) {
                                        List<Contact> contactList = contactsData.getContacts();

                                        if (contactList != null) {
                                            for (Contact contact : contactList) {
                                                try {
                                                    // A failure for one contact's name is logged and the
                                                    // loop goes on, so the other contacts are still
                                                    // renamed and checked.
                                                    displayNameService.createOrUpdateContactName(contact.getSip(), contact.getDisplay());
                                                } catch (Exception e) {
                                                    AppLog.error(TAG, "Error", e);
                                                }
                                                // A contact counts as a pending request only when
                                                // confirmed equals "0", ignoring case. A null value
                                                // fails the test and is left out.
                                                if ("0".equalsIgnoreCase(contact.getConfirmed()))
                                                    requestedContacts.add(contact);
                                            }
                                        }
                                    }

                                    AppLog.debug(TAG, ""+requestedContacts.size());

                                    // Store each unconfirmed contact request as a recent event.
                                    final List<RecentContactEvent> requestList = new ArrayList<RecentContactEvent>();

                                    for (Contact user: requestedContacts) {
                                        final RecentContactEvent event = new RecentContactEvent();
                                        event.setUserId(user.getId());
                                        event.setSipId(user.getSip());
                                        // The start time is the moment of this fetch, not when the
                                        // request was made on the server.
                                        event.setStartTime(new Date());
                                        requestList.add(event);
                                    }

                                    for (RecentContactEvent event : requestList) {
                                        try {
                                            // A broadcast goes out only when saveRecentEvent
                                            // returns a positive count, one broadcast per saved
                                            // event, each carrying a one-element SIP list. An
                                            // SQLException skips only that event.
                                            if (recentsService.dbHelper.getRecentContactDao().saveRecentEvent(event) > 0) {
                                                ArrayList<String> sipList = new ArrayList<String>();
                                                sipList.add(event.getSipId());
                                                Intent addedIntent = new Intent("ACTION_RECENT_CONTACTS_ADDED");
                                                addedIntent.putStringArrayListExtra("EXTRA_NEW_RECENT_EVENT_LIST", sipList);
                                                recentsService.context.sendBroadcast(addedIntent);
                                            }
                                        } catch (SQLException e) {
                                            AppLog.error(TAG, "Could not save incoming contact request as recent event", e);
                                        }
                                    }

                                    // The timestamp is stored even when contactsData or its list
                                    // was null, so that server timestamp is not fetched again.
                                    SharedPreferences.Editor fetchedEditor = HttpReRegistrationService.this.userService.getSipPreferences().edit();
                                    fetchedEditor.putLong("LAST_USER_LIST_MODIFICATION_TIME", fetchedTimestamp);
                                    fetchedEditor.commit();

                                    // This local intent hides the onHandleIntent parameter of the
                                    // same name. The broadcast tells listeners that contacts may
                                    // have changed.
                                    Intent intent = new Intent("com.lorrevex.aisteps.CONTACTS_CHANGED");
                                    context.sendBroadcast(intent);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The error is only logged. Nothing is stored or broadcast, so
                                    // the next run still sees the newer server timestamp.
                                    AppLog.error(TAG, "volley error", error);
                                }
                            }, false);
                        } else {
                            // Nothing is fetched, so the server timestamp is stored at once. After
                            // a fetch it is stored only once the fetch succeeds, so a failed fetch
                            // is retried on the next run.
                            UserService userService = HttpReRegistrationService.this.userService;
                            final long incomingContactRequestTimestamp = response.getIncomingContactRequestTimestamp();
                            SharedPreferences.Editor editor = userService.getSipPreferences().edit();

                            editor.putLong("LAST_USER_LIST_MODIFICATION_TIME", incomingContactRequestTimestamp);
                            editor.commit();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A null error is ignored, and no new login is tried.
                    if (error != null) {
                        // Log in again: with Facebook when no password is stored, else with the stored credentials.
                        if (loginService.userService.getPassword() == null) {
                            // Reuses the active Session, or creates and registers one. The token
                            // login runs only if the session is already open; otherwise no login
                            // is attempted.
                            Session activeSession = Session.getActiveSession();
                            if (activeSession == null) {
                                activeSession = new Session(loginService.context);
                                Session.setActiveSession(activeSession);
                            }
                            if (activeSession.isOpened()) {
                                loginService.webService.loginWithFacebook(activeSession.getAccessToken(),
                                        new LoginService$2(loginService), new LoginService$3(loginService));
                            }
                        } else {
                            // Logs in again with the stored login and password. The outcome is
                            // handled by the listener classes passed in.
                            loginService.webService.loginWithEmail(loginService.userService.getLogin(),
                                    loginService.userService.getPassword(),
                                    new LoginService$4(loginService), new LoginService$5(loginService));
                        }
                        // This is logged even when no login was started because the Session was
                        // not open.
                        AppLog.debug(TAG, "error handled!");
                    }
                }
            });

        }

    }
}

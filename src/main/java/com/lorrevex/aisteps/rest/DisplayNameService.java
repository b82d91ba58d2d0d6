/*
 * Looks up a contact's display name by SIP id, first in a local ORMLite table and otherwise
 * through a REST call queued on Volley. getLocalDisplayName reads the table, and
 * getContactNameFromRest queues the request. On success, getContactNameFromRest stores any
 * non-empty name through createOrUpdateContactName before passing the response on. setDisplayName
 * and getDisplayNameFallbackToRest build on that request; the second one asks the database first
 * and goes to the server only when it finds no name. Each write that creates or rewrites a row
 * sends a broadcast intent that carries the SIP id and the new name.
 */
package com.lorrevex.aisteps.rest;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.lorrevex.aisteps.db.entity.DisplayNameEntity;
import com.lorrevex.aisteps.db.helper.DisplayNameDbHelper;
import com.lorrevex.aisteps.rest.entity.ContactDisplayNameResponse;
import com.lorrevex.aisteps.utils.StringUtils;

import java.sql.SQLException;

import unnamed.AppLog;
import unnamed.JacksonRequest;
import unnamed.ResponseListener;

@Singleton
public class DisplayNameService {

    static final String TAG = DisplayNameService.class.getName();
    @Inject
    private DisplayNameDbHelper dbHelper;
    @Inject
    private RequestQueue requestQueue;
    @Inject
    private Context context;


    /**
     * Looks up the row whose primary key is sipId and returns its name, or null when there is no
     * such row. A SQLException from the DAO goes to the caller; getDisplayNameFallbackToRest
     * catches it and then asks the server instead.
     */
    public final String getLocalDisplayName(final String sipId) throws SQLException {
        AppLog.logValue("sipId", sipId);
        final Dao<DisplayNameEntity, String> dao = dbHelper.getContactNameDao();
        final DisplayNameEntity contactName = dao.queryForId(sipId);

        final String contactNameString;
        if (contactName != null) {
            AppLog.debug(TAG, "getDisplayNameBySipId contactName = " + contactName);
            contactNameString = contactName.getName();
        } else {
            contactNameString = null;
        }
        return contactNameString;
    }


    /**
     * Set display name of contact via server and local database.
     */
    public final void setDisplayName(final String sipId, final TextView view) {
        // With a null view no request is sent at all, so nothing is fetched or stored either.
        if (view != null) {
            getContactNameFromRest(sipId, new Response.Listener<ContactDisplayNameResponse>() {
                @Override
                public void onResponse(ContactDisplayNameResponse response) {
                    // getContactNameFromRest calls this listener only with a non-empty name, after
                    // it has already tried to store that name locally.
                    final String displayName = response.getDisplayName();
                    if (!TextUtils.isEmpty(displayName)) {
                        view.setText(displayName);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley failures and the "No display name" error from getContactNameFromRest
                    // are only logged, so the view keeps whatever text it had.
                    AppLog.error(TAG, error);
                }
            });
        }
    }

    /**
     * Requests display name of contact via REST request and stores it locally.
     */
    public final void getContactNameFromRest(
            final String sipId,
            final Response.Listener<ContactDisplayNameResponse> listener,
            final Response.ErrorListener errorListener) {
        // Uri.encode percent-escapes the id, so "alice@host" goes out as "alice%40host" and cannot
        // break the query string.
        final String url = String.format(
                "https://api.service.example/rvil/rest.php?format=json&service=user/sip_to_display_name&sip=%s",
                Uri.encode(sipId)
        );

        AppLog.debug(TAG, "getContactNameFromRest url = " + url);

        // The caller's errorListener is handed to Volley unchanged, so network and parse failures
        // reach it directly. The wrapping success listener adds the store step and the check for
        // an empty name.
        final JacksonRequest<ContactDisplayNameResponse> contactDisplayNameRequest = new JacksonRequest<>(url, ContactDisplayNameResponse.class, new Response.Listener<ContactDisplayNameResponse>() {
            @Override
            public void onResponse(ContactDisplayNameResponse response) {
                AppLog.debug(TAG, "getContactNameFromRest sipId = " + sipId + ", response = " + response.getDisplayName());
                // Only a non-empty name is stored and passed on. A failed store is logged, but the
                // listener still gets the response. With an empty name, the error listener is
                // called instead.
                if (!TextUtils.isEmpty(response.getDisplayName())) {
                    try {
                        createOrUpdateContactName(sipId, response.getDisplayName());
                    } catch (SQLException e) {
                        AppLog.error(TAG, "getDisplayNameFromRest", e);
                    } catch (StringUtils.EmptyArgumentException e) {
                        AppLog.error(TAG, "getDisplayNameFromRest", e);
                    }
                    listener.onResponse(response);
                } else {
                    // The server's message is logged only when the response is flagged as an error
                    // and the message has text.
                    if (response.isError() && !TextUtils.isEmpty(response.getMsg())) {
                        AppLog.debug(TAG, "'" + sipId + "' " + response.getMsg());
                    }
                    // With a null errorListener, a response without a name reaches no one.
                    if (errorListener != null) {
                        errorListener.onErrorResponse(new VolleyError("No display name for " + sipId));
                    }
                }
            }
        }, errorListener, true);

        AppLog.verbose(TAG, contactDisplayNameRequest.toString());

        // The request runs asynchronously, so this method returns before either listener is
        // called.
        requestQueue.add(contactDisplayNameRequest);
    }

    /**
     * Resolve contact name (from database or over webservice).
     */
    public final void getDisplayNameFallbackToRest(final String sipId, final ResponseListener listener) {
        // Starting at null makes a failed lookup count the same as a missing name.
        String dbContactName = null;
        try {
            dbContactName = getLocalDisplayName(sipId);
        } catch (SQLException e) {
            AppLog.error(TAG, "getDisplayNameFallbackToRest", e);
        }

        // An empty stored name counts as missing too, so it also leads to a server lookup.
        if (!TextUtils.isEmpty(dbContactName)) {
            listener.onResult(dbContactName);
        } else {
            getContactNameFromRest(sipId, new Response.Listener<ContactDisplayNameResponse>() {
                @Override
                public void onResponse(ContactDisplayNameResponse response) {
                    final String serverContactName = response.getDisplayName();
                    // The name here is non-empty, because getContactNameFromRest sends empty names
                    // to the error path.
                    listener.onResult(serverContactName);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    // Reached both on Volley failures and when the server returns no name.
                    listener.onError(error);
                }
            });
        }

    }

    /**
     * A null name returns false and leaves the database and the broadcast untouched. Otherwise it
     * returns true when the row was created or updated.
     */
    public final boolean createOrUpdateContactName(
            final String sipId,
            final String contactName
    ) throws StringUtils.EmptyArgumentException, SQLException {
        boolean modified = false;
        if (contactName != null) {
            final Dao<DisplayNameEntity, String> dao = dbHelper.getContactNameDao();
            // createOrUpdate inserts a row when no row has this SIP id as its key, and updates the
            // existing row otherwise.
            final Dao.CreateOrUpdateStatus status = dao.createOrUpdate(new DisplayNameEntity(sipId, contactName));
            AppLog.debug(TAG, "!!!createOrUpdateContactName() sipId = " + sipId + " contactName = " + contactName + " status = " + status);
            // Either flag counts, so a new row and a rewrite of an existing row both lead to the
            // broadcast.
            modified = status.isUpdated() || status.isCreated();
            if (modified) {
                // Receivers registered for this action get the SIP id and the new name as string
                // extras.
                final Intent intent = new Intent("ACTION_DISPLAY_NAME_CHANGED");
                intent.putExtra("EXTRA_SIP_ID", sipId);
                intent.putExtra("EXTRA_DISPLAY_NAME", contactName);

                context.sendBroadcast(intent);
            }
        }
        return modified;
    }
}

/*
 * Builds, but does not send, the URL for deleting the current user's chat history; the caller
 * builds it and queues the request. The query carries method=delete plus the sip id and password
 * from UserService, read on each call so the current login is used.
 */
package com.lorrevex.aisteps.rest;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.user.UserService;

@Singleton
public class ChatHistoryDeletionWebService {

    @Inject public RequestQueue requestQueue;

    @Inject
    private UserService userService;

    public final Uri.Builder createDeleteHistoryUrlBuilder() {
        final String baseUrl = "https://api.media.example/app/history.php";
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        builder.appendQueryParameter("method", "delete");
        builder.appendQueryParameter("sip", userService.getSipId());
        builder.appendQueryParameter("pass", userService.getPassword());
        return builder;
    }

}

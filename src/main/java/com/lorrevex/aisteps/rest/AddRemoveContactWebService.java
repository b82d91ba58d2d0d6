/*
 * Fetches contact-service URLs for the current user and sends an add-contact request through the
 * shared Volley queue. createUrlBuilder sets the parameters every contact call shares. addContact
 * appends the insert action, clears the queue cache and enqueues a JacksonRequest, whose
 * BaseStatusResponse or error goes to the caller's listeners.
 */
package com.lorrevex.aisteps.rest;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.user.UserService;

import unnamed.AppLog;
import unnamed.JacksonRequest;

@Singleton
public class AddRemoveContactWebService {

    private final String baseUrl = "https://api.media.example/app/rest/contact.php";

    @Inject private UserService userService;

    @Inject public RequestQueue requestQueue;

    /**
     * Returns a new builder on each call, with user, sip, format, api_version 2 and type "pro" or
     * "std" taken from the user's selected profile; callers append their action before building.
     */
    public final Uri.Builder createUrlBuilder(String sip) {
        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
        uriBuilder.appendQueryParameter("user", userService.getUserId());
        uriBuilder.appendQueryParameter("sip", sip);
        uriBuilder.appendQueryParameter("format", "json");
        uriBuilder.appendQueryParameter("api_version", "2");
        if (userService.isProSelected()) {
            uriBuilder.appendQueryParameter("type", "pro");
        } else {
            uriBuilder.appendQueryParameter("type", "std");
        }
        return uriBuilder;
    }

    public final void addContact(String sip, Response.Listener<BaseStatusResponse> successListener, Response.ErrorListener errorListener) {
        Uri.Builder uriBuilder = createUrlBuilder(sip);
        uriBuilder.appendQueryParameter("action", "insert");
        String url = uriBuilder.build().toString();
        AppLog.debug("addUserContact", "url = " + url);
        // Clears every cached response in the queue, not only this URL's entry.
        requestQueue.getCache().clear();
        Request<BaseStatusResponse> request = new JacksonRequest<BaseStatusResponse>(url, BaseStatusResponse.class, successListener, errorListener);
        requestQueue.add(request);
    }

}

/*
 * Fetches the list of social connections for a customer from the versioned API and delivers it,
 * mapped by Jackson, to the caller's listeners.
 */
package com.lorrevex.aisteps.rest;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.rest.entity.blog.socialsync.SocialConnectionListResponse;

import unnamed.JacksonRequest;

/**
 * Web services responsible for sync with Facebook account.
 *
 */
@Singleton
public class FacebookSyncWebService {
    @Inject
    public RequestQueue requestQueue;

    private final static String BASE_URL_API = "https://api.service.example/rvil/api";
    /**
     * The %s is filled with the customer id to form the path.
     */
    private final static String URI_INPUT_CONNECTIONS = "/v3/customers/%s/connections";


    /**
     * Returns a set of social connections for a specific customer by id
     */
    public final void getSocialConnections(
            final String customerId,
            final Response.Listener<SocialConnectionListResponse> resultListener,
            final Response.ErrorListener errorListener
    ) {
        // String.format puts the id into the path unescaped, so "123" gives
        // ".../api/v3/customers/123/connections".
        final Uri.Builder builder = Uri.parse(BASE_URL_API + String.format(URI_INPUT_CONNECTIONS, customerId)).buildUpon();

        final String url = builder.build().toString();

        // Dropping this URL's cache entry makes each call fetch a fresh list from the network.
        requestQueue.getCache().remove(url);

        final JacksonRequest<SocialConnectionListResponse> jacksonRequest = new JacksonRequest<>(
                url,
                SocialConnectionListResponse.class,
                resultListener,
                errorListener);

        requestQueue.add(jacksonRequest);
    }



}

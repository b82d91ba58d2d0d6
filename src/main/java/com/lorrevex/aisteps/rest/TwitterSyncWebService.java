/*
 * Declares no methods; as an injected singleton it only carries a Volley request queue.
 */
package com.lorrevex.aisteps.rest;

import com.android.volley.RequestQueue;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class TwitterSyncWebService {

    @Inject
    public RequestQueue requestQueue;

}

package com.lorrevex.aisteps.rest;

import com.android.volley.RequestQueue;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Web services responsible for sync with Livejournal account.
 *
 */
@Singleton
public class LivejournalSyncWebService {
    /**
     * Set by Guice field injection, so it is null until the injector fills it.
     */
    @Inject
    public RequestQueue requestQueue;
}

/*
 * Holds an injected Volley request queue and a log tag made from the simple class name.
 */
package com.lorrevex.aisteps.rest;

import com.android.volley.RequestQueue;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class PhonebookSyncWebService {

    public final String tag = getClass().getSimpleName();

    @Inject
    public RequestQueue requestQueue;

}

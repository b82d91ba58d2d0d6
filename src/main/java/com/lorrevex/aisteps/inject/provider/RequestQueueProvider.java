package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

/**
 * Unlike the other providers, never runs member injection on the object it returns.
 */
@Singleton
public class RequestQueueProvider implements Provider<RequestQueue> {

    private RequestQueue requestQueue;

    @Inject
    private Context context;

    @Override
    public RequestQueue get() {
        // The first call builds the queue from the context; later calls return that queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

}

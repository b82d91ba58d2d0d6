/*
 * A Runnable that runs one pro-presence status query for the user list held in url. It builds the
 * get_status request with format=json and the users parameter, and first removes any cached
 * response so the answer is fresh. It then queues a JacksonRequest on the presence web service's
 * queue. A non-null parsed response is broadcast as com.lorrevex.aisteps.PRO_PRESENCE_STATUS. Its
 * tag, web service and context come from the ProPresenceStatusThreadService passed in.
 */
package com.lorrevex.aisteps.core.service;

import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.lorrevex.aisteps.rest.PresenceWebService;
import com.lorrevex.aisteps.rest.entity.ProPresenceResponse;

import unnamed.AppLog;
import unnamed.JacksonRequest;

public final class ProPresenceStatusThreadService$1 implements Runnable {
    final ProPresenceStatusThreadService service;
    /**
     * Holds the value sent as the users query parameter, not a full URL.
     */
    final String url;

    public ProPresenceStatusThreadService$1(ProPresenceStatusThreadService service, String url) {
        this.service = service;
        this.url = url;
    }

    public final void run() {
        AppLog.debug(service.tag, "PROPresenceStatusService run");
        PresenceWebService presenceWebService = service.presenceWebService;
        String users = url;
        String requestUrl = Uri.parse("https://presence.example/rvil/rest.php?service=user/get_status").buildUpon().appendQueryParameter("format", "json").appendQueryParameter("users", users).build().toString();
        // Removes the cached entry under this exact URL so the queue fetches from the server
        // instead of returning a stored reply.
        presenceWebService.requestQueue.getCache().remove(requestUrl);
        JacksonRequest request = new JacksonRequest<>(
            requestUrl, 
            ProPresenceResponse.class, 
            new Response.Listener() {

                public final void onResponse(Object obj)
                {
                    obj = (ProPresenceResponse)obj;
                    // A null result sends no broadcast.
                    if (obj != null)
                    {
                        AppLog.debug(service.tag, "PROPresenceStatusService fire result");
                        Intent intent = new Intent("com.lorrevex.aisteps.PRO_PRESENCE_STATUS");
                        intent.putExtra("presence", ((ProPresenceResponse) (obj)));
                        service.context.sendBroadcast(intent);
                    }
                }

            }, 
            new Response.ErrorListener() {

                public final void onErrorResponse(VolleyError volleyerror)
                {
                    // Failures are only logged: no broadcast is sent, and no retry is made here.
                    AppLog.error(service.tag, "volleyError", volleyerror);
                    AppLog.debug(service.tag, "FAIL");
                }

            }
        );
        presenceWebService.requestQueue.add(request);
    }
}

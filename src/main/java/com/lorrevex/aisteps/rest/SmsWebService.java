/*
 * Sends one request to the confirmation-code endpoint with action sendmobilemail for a recovery
 * mobile number and email. The URL is assembled with Uri.Builder, any cached reply for it is
 * dropped, and a Jackson-parsed request goes onto the injected Volley queue.
 */
package com.lorrevex.aisteps.rest;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.rest.entity.v3.MobileAndEmailCodesResponse;

import unnamed.JacksonRequest;

@Singleton
public class SmsWebService {

    private final String tag = getClass().getSimpleName();

    private final String endpointUrl = "https://api.backend.example/rvil/rest/confcodeApi.php";

    @Inject
    public RequestQueue requestQueue;

    public SmsWebService() {

    }

    /**
     * Returns once the request is queued; the parsed MobileAndEmailCodesResponse or the error
     * reaches only the listeners.
     */
    public final void sendMobileEmailCode(final String recoveryPhoneNumber,
                                          final String recoveryEmail,
                                          final Response.Listener<MobileAndEmailCodesResponse> successListener,
                                          final Response.ErrorListener errorListener) {

        Uri.Builder uriBuilder = Uri.parse(endpointUrl).buildUpon();
        uriBuilder.appendQueryParameter("action", "sendmobilemail");
        // appendQueryParameter percent-encodes each value, so characters such as + in the number
        // or @ in the email arrive intact after decoding.
        uriBuilder.appendQueryParameter("mobile", recoveryPhoneNumber);
        uriBuilder.appendQueryParameter("email", recoveryEmail);
        uriBuilder.appendQueryParameter("format", "json");
        final String sendMobileEmailCodeUrl = uriBuilder.build().toString();

        requestQueue.getCache().remove(sendMobileEmailCodeUrl);
        JacksonRequest<MobileAndEmailCodesResponse> request =
                new JacksonRequest<MobileAndEmailCodesResponse>(
                        sendMobileEmailCodeUrl,
                        MobileAndEmailCodesResponse.class,
                        successListener,
                        errorListener);

        requestQueue.add(request);


    }
}

package com.lorrevex.aisteps.rest;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.rest.entity.OrderPaymentJson;
import com.lorrevex.aisteps.rest.entity.PayByMeResponse;
import com.lorrevex.aisteps.user.UserService;

import unnamed.AppLog;
import unnamed.JacksonRequest;

@Singleton
public class PaymentWebService {

    private static final String TAG = PaymentWebService.class.getName();

    @Inject
    public RequestQueue requestQueue;
    /**
     * Both fields are set by Guice field injection and stay null until the injector fills them.
     */
    @Inject
    public UserService userService;

    /**
     * Starts a carrier payment of amount credits for the user. The answer is a PayByMeResponse
     * whose result holds the address of the carrier's payment page (redirectTo).
     */
    public final void makeServerPayment(Response.Listener<PayByMeResponse> successListener,
                                        Response.ErrorListener errorListener, String amount, String userId) {
        Uri.Builder uriBuilder = Uri.parse("https://api.example/rvil/rest/payment.php").buildUpon();
        uriBuilder.appendQueryParameter("action", "paybyme");
        uriBuilder.appendQueryParameter("amount", amount);
        uriBuilder.appendQueryParameter("customer_pk", userId);
        uriBuilder.appendQueryParameter("format", "json");
        String url = uriBuilder.build().toString();
        AppLog.debug(TAG, "makeServerPayment url = " + url);
        // Each payment is a new request to the server, never a cached answer.
        requestQueue.getCache().remove(url);
        requestQueue.add(new JacksonRequest<PayByMeResponse>(url, PayByMeResponse.class, successListener, errorListener));
    }

    /**
     * Creates an order for amount credits paid by the given method and currency under the caller's
     * order number. The answer is an OrderPaymentJson wrapped in a "response" root.
     */
    public final void createOrderPayment(Response.Listener<OrderPaymentJson> successListener,
                                         Response.ErrorListener errorListener, String amount, String type,
                                         String currency, String orderNumber) {
        Uri.Builder uriBuilder = Uri.parse("https://api.example/rvil/rest/order.php").buildUpon();
        uriBuilder.appendQueryParameter("action", "create");
        uriBuilder.appendQueryParameter("amount", amount);
        uriBuilder.appendQueryParameter("type", type);
        uriBuilder.appendQueryParameter("currency", currency);
        uriBuilder.appendQueryParameter("order_number", orderNumber);
        uriBuilder.appendQueryParameter("customer_pk", userService.getUserId());
        uriBuilder.appendQueryParameter("format", "json");
        String url = uriBuilder.build().toString();
        AppLog.debug(TAG, "createOrderPayment url = " + url);
        requestQueue.getCache().remove(url);
        requestQueue.add(new JacksonRequest<OrderPaymentJson>(url, OrderPaymentJson.class, successListener, errorListener, true));
    }
}

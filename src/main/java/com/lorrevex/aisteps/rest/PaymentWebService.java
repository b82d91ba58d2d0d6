package com.lorrevex.aisteps.rest;

import com.android.volley.RequestQueue;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.user.UserService;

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
}

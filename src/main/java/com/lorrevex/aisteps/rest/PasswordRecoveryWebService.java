/*
 * Holds an injected Volley request queue and a login endpoint address; it defines no methods.
 */
package com.lorrevex.aisteps.rest;

import com.android.volley.RequestQueue;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class PasswordRecoveryWebService {

    private final String loginUrl = "https://api.service.example/rvil/rest/login2.php";

    @Inject
    public RequestQueue requestQueue;

}

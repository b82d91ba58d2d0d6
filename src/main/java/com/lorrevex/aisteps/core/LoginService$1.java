/*
 * Volley success listener that casts the delivered object to a LoginResponse and passes it to the
 * owning LoginService's shared login handling.
 */
package com.lorrevex.aisteps.core;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.LoginResponse;

public final class LoginService$1 implements Response.Listener {
    final LoginService service;

    public LoginService$1(final LoginService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(final Object loginResponse) {
        // The cast assumes the request was built to parse a LoginResponse; any other type would
        // throw a ClassCastException here.
        final LoginResponse loginResponse2 = (LoginResponse) loginResponse;
        this.service.handleLoginResponse(loginResponse2);
    }
}

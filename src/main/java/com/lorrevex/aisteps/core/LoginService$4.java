/*
 * Volley success listener that takes only the session id from the returned user data and sets it
 * as the HTTP session, with no further login steps.
 */
package com.lorrevex.aisteps.core;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.LoginResponse;
import com.lorrevex.aisteps.rest.entity.LoginUser;

public final class LoginService$4 implements Response.Listener {
    final LoginService service;

    public LoginService$4(final LoginService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(final Object loginResponse) {
        // The response must carry user data, since getSessionId is called on it directly.
        final LoginUser loginUser = ((LoginResponse) loginResponse).getUserData();
        service.userService.setHttpSession(loginUser.getSessionId());
    }
}

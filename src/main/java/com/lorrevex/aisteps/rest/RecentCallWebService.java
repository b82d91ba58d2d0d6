/*
 * Declares no methods: as an injected singleton it only carries a Volley request queue, a user
 * service and a class-name tag.
 */
package com.lorrevex.aisteps.rest;

import com.android.volley.RequestQueue;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.user.UserService;

@Singleton
public class RecentCallWebService {

    public static final String TAG = RecentCallWebService.class.getName();

    @Inject
    public RequestQueue requestQueue;

    @Inject
    public UserService userService;

}

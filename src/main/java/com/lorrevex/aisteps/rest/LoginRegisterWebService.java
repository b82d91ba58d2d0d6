/*
 * Sends login requests to the customer API as multipart POSTs and checks an email and phone pair
 * with a GET. Both logins add the device id from UserService, device_type "2" and login_type "std"
 * to their own credentials: a Facebook access token, or an email and password. The server's answer
 * is mapped to LoginResponse. The validation call drops its cached entry first, so every check
 * reaches the server.
 */
package com.lorrevex.aisteps.rest;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.rest.entity.LoginResponse;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.List;

import unnamed.JacksonRequest;
import unnamed.MultipartPostRequest;
import unnamed.PostParameter;

@Singleton
public class LoginRegisterWebService {

    public final String tag = getClass().getSimpleName();

    @Inject
    public RequestQueue requestQueue;

    @Inject
    public UserService userService;


    /**
     * Login to application via Facebook with access token.
     */
    public final void loginWithFacebook(
            final String accessToken,
            final Response.Listener<LoginResponse> listener,
            final Response.ErrorListener errorListener
    ) {
        // The URL has no query, so the builder round trip gives back the same string.
        final Uri.Builder builder = Uri.parse("https://api.service.example/rvil/api/v3/customers/login/facebook").buildUpon();

        final String url = builder.build().toString();

        // The fields are sent in the order they are added here.
        final List<PostParameter> postParameters = new ArrayList<>();
        postParameters.add(new PostParameter("access_token", accessToken));
        postParameters.add(new PostParameter("device_id", userService.getDeviceId()));
        postParameters.add(new PostParameter("device_type", "2"));
        postParameters.add(new PostParameter("login_type", "std"));

        final MultipartPostRequest<LoginResponse> request = new MultipartPostRequest<>(
                url,
                LoginResponse.class,
                postParameters,
                listener,
                errorListener);
        requestQueue.add(request);
    }

    /**
     * Login to application via email and password.
     */
    public final void loginWithEmail(
            final String email,
            final String password,
            final Response.Listener<LoginResponse> listener,
            final Response.ErrorListener errorListener
    ) {
        // The same multipart flow as loginWithFacebook, with email and password in place of the
        // token.
        final Uri.Builder builder = Uri.parse("https://api.service.example/rvil/api/v3/customers/login").buildUpon();
        final String url = builder.build().toString();
        final String loginType = "std";
        final List<PostParameter> postParameters = new ArrayList<>();
        postParameters.add(new PostParameter("email", email));
        postParameters.add(new PostParameter("password", password));
        postParameters.add(new PostParameter("device_id", userService.getDeviceId()));
        postParameters.add(new PostParameter("device_type", "2"));
        postParameters.add(new PostParameter("login_type", loginType));

        final MultipartPostRequest<LoginResponse> request = new MultipartPostRequest<>(
                url,
                LoginResponse.class,
                postParameters,
                listener,
                errorListener);
        requestQueue.add(request);
    }


    /**
     * The email and phone go out as "email" and "mobile" query values, which the builder encodes,
     * with API version 2. The status response reports the server's verdict.
     */
    public final void validateUserData(
            final String email,
            final String phone,
            final Response.Listener<BaseStatusResponse> listener,
            final Response.ErrorListener errorListener
    ) {

        final Uri.Builder builder = Uri.parse("https://api.service.example/rvil/rest/validate_user_data.php").buildUpon();

        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("api_version", "2");
        builder.appendQueryParameter("email", email);
        builder.appendQueryParameter("mobile", phone);

        final String url = builder.build().toString();

        // Removing the cached entry makes the same email and phone pair be checked again on the
        // server each time.
        requestQueue.getCache().remove(url);

        final JacksonRequest<BaseStatusResponse> request = new JacksonRequest<>(url, BaseStatusResponse.class, listener, errorListener);
        requestQueue.add(request);
    }

}

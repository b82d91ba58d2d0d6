/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), which no registry serves and
 * whose sign-in service can't be had here: the members the app's Digits screens call, no server.
 */
package com.digits.sdk.android;

import com.twitter.sdk.android.core.models.User;

import unnamed.DigitsCallback;

/** The client of the Digits API. With no Digits server here every call fails. */
public class DigitsClient {

    /** The account API. */
    public static class AccountService {
        public void account(String phoneNumber, String code, DigitsCallback<User> callback) {
            callback.failure();
        }
    }

    private final AccountService accountService = new AccountService();

    public AccountService a() {
        return accountService;
    }
}

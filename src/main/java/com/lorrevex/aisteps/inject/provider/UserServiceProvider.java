/*
 * Provides a single UserService created with no arguments on first get and completed each time by
 * member injection through the injected context.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.user.UserService;

import roboguice.RoboGuice;

@Singleton
public class UserServiceProvider implements Provider<UserService> {

    /**
     * Null until first requested.
     */
    private UserService userService;

    @Inject
    private Context context;

    @Override
    public UserService get() {
        if (userService == null) {
            userService = new UserService();
        }
        RoboGuice.injectMembers(context, userService);
        return userService;
    }

}

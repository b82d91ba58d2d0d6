package com.lorrevex.aisteps.ui;

import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.rest.LoginRegisterWebService;
import com.lorrevex.aisteps.rest.entity.LoginResponse;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.user.UserService;

import org.robolectric.Robolectric;

/** A logged-in user for the drawer's screens: the app's own login answer handling, then the main screen. */
final class SignedIn {

    private SignedIn() {
    }

    /** Logs in through the app's web service and LoginService, as the login screen does. */
    static UserService login(String email, String password) throws InterruptedException {
        Object[] answer = new Object[1];
        TestSupport.inject(LoginRegisterWebService.class).loginWithEmail(email, password,
                response -> answer[0] = response, error -> answer[0] = error);
        TestSupport.idleUntil(() -> answer[0] != null);
        TestSupport.inject(LoginService.class).handleLoginResponse((LoginResponse) answer[0]);
        return TestSupport.inject(UserService.class);
    }

    /** The main screen, once its drawer has loaded the user's info. */
    static MainActivity main() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserService userService = TestSupport.inject(UserService.class);
        TestSupport.idleUntil(() -> userService.currentAccount.userInfo != null);
        return main;
    }
}

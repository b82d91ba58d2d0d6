package com.lorrevex.aisteps.events;

import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.rest.LoginRegisterWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.LoginResponse;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.user.UserService;

import android.content.Intent;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.Backend;

/** Accounts at the backend stand-in, and a user logged in through the app's own login. */
final class LoggedIn {

    private LoggedIn() {
    }

    /** A registered account; a professional also has a pro SIP id and display name. */
    static Map<String, String> account(Backend backend, String name, boolean pro) {
        Map<String, String> account = backend.addAccount(name.toLowerCase() + "@mail.example", "secret1", name, "Lee",
                "+44" + name.hashCode());
        if (pro) {
            account.put("sippro", "pro" + account.get("user"));
            account.put("display_pro", name + " Pro");
        }
        return account;
    }

    /**
     * Logs in with the app's LoginRegisterWebService and LoginService, selects the pro account as the
     * drawer's switch does, and loads the user info as the drawer does after that.
     */
    static UserService as(Map<String, String> account, boolean pro) throws InterruptedException {
        Object[] answer = new Object[1];
        TestSupport.inject(LoginRegisterWebService.class).loginWithEmail(account.get("email"), "secret1",
                response -> answer[0] = response, error -> answer[0] = error);
        TestSupport.idleUntil(() -> answer[0] != null);
        TestSupport.inject(LoginService.class).handleLoginResponse((LoginResponse) answer[0]);
        UserService userService = TestSupport.inject(UserService.class);
        if (pro) {
            userService.currentAccount = userService.proAccount;
        }
        answer[0] = null;
        TestSupport.inject(UserInfoWebService.class).getUserInfo(userService.getUserId(),
                info -> answer[0] = info, error -> answer[0] = error, false);
        TestSupport.idleUntil(() -> answer[0] != null);
        userService.setUserInfo((UserInfo) answer[0]);
        return userService;
    }

    /** The next activity started for the given class; other starts (such as the main screen) are passed. */
    static Intent started(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        TestSupport.idleUntil(() -> {
            for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}

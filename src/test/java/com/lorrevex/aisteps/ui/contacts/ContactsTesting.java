package com.lorrevex.aisteps.ui.contacts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.rest.LoginRegisterWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.LoginResponse;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;

import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/** Steps the contact tests share: accounts in the backend stand-in, and a login through the app. */
final class ContactsTesting {

    private ContactsTesting() {
    }

    /** A standard account; its mobile is made from its name. */
    static Map<String, String> account(Backend backend, String name) {
        return backend.addAccount(name.toLowerCase() + "@mail.example", "secret1", name, "Test",
                "+44" + Math.abs(name.hashCode()));
    }

    /** A professional: an account that also has a pro profile. */
    static Map<String, String> professional(Backend backend, String name) {
        Map<String, String> account = account(backend, name);
        account.put("sippro", "pro" + account.get("user"));
        account.put("display_pro", "Dr " + name);
        account.put("status", "pro");
        account.put("status_pro", "1");
        account.put("voice", "1");
        account.put("video", "1");
        account.put("chat", "1");
        return account;
    }

    /** Logs the account in through the app's own login web service and login service. */
    static void login(Map<String, String> account) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        TestSupport.inject(LoginRegisterWebService.class).loginWithEmail(account.get("email"),
                account.get("password"), answer::set, answer::set);
        TestSupport.idleUntil(() -> answer.get() != null);
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof LoginResponse);
        assertTrue(TestSupport.inject(LoginService.class).handleLoginResponse((LoginResponse) answer.get()));
        assertNotNull(TestSupport.inject(com.lorrevex.aisteps.user.UserService.class).getHttpSession());
    }

    /** A request to the stand-in made by someone other than the app's user (another account's client). */
    static String standIn(Backend backend, String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + pathAndQuery).openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Through the stand-in (the user's other client): the user asks the other account, which accepts when told to. */
    static void link(Backend backend, Map<String, String> user, Map<String, String> other, boolean accepted)
            throws Exception {
        standIn(backend, "/app/rest/contact.php?format=json&api_version=2&type=std&action=insert&user="
                + user.get("user") + "&sip=" + other.get("sipstd"));
        if (accepted) {
            standIn(backend, "/app/rest/contact.php?format=json&type=std&action=confirm&user=" + other.get("user")
                    + "&sip=" + user.get("sipstd"));
        }
    }

    /** A user's info as the logged-in user sees it, through the app's web service (as the contact list fetches it). */
    static UserInfo userInfo(Map<String, String> account) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        TestSupport.inject(UserInfoWebService.class).getUserInfo(account.get("user"), answer::set, answer::set, false);
        TestSupport.idleUntil(() -> answer.get() != null);
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof UserInfo);
        return (UserInfo) answer.get();
    }

    /** The account's contact list as the stand-in holds it, by the other side's sip. */
    @SuppressWarnings("unchecked")
    static Map<String, Map<String, String>> contactsOf(Backend backend, Map<String, String> account, String type)
            throws Exception {
        Map<String, Object> data = new ObjectMapper().readValue(standIn(backend, "/app/rest/contact.php?format=json&user="
                + account.get("user") + "&type=" + type), Map.class);
        Map<String, Map<String, String>> bySip = new LinkedHashMap<>();
        for (Map<String, String> contact : (List<Map<String, String>>) data.get("items")) {
            bySip.put(contact.get("sip"), contact);
        }
        return bySip;
    }

    /** One of the account's counters as the stand-in answers them; null when the stand-in can't be asked. */
    @SuppressWarnings("unchecked")
    static String counter(Backend backend, Map<String, String> account, String acctype, String name) {
        try {
            return (String) new ObjectMapper().readValue(standIn(backend, "/rvil/rest/Counter.php?format=json&acctype="
                    + acctype + "&customer_pk=" + account.get("user")), Map.class).get(name);
        } catch (Exception e) {
            return null;
        }
    }

    /** The account's standard contacts as the stand-in holds them; empty when the stand-in can't be asked. */
    static Map<String, Map<String, String>> contactsOf(Backend backend, Map<String, String> account) {
        try {
            return contactsOf(backend, account, "std");
        } catch (Exception e) {
            return new LinkedHashMap<>();
        }
    }

    /** Waits for the app to start the screen, and returns the intent that started it. */
    static Intent started(Class<?> screen) throws InterruptedException {
        AtomicReference<Intent> found = new AtomicReference<>();
        TestSupport.idleUntil(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    found.set(next);
                }
            }
            return found.get() != null;
        });
        assertNotNull(screen.getSimpleName() + " started", found.get());
        return found.get();
    }
}

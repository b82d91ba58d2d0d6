/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), under the names the app's
 * Digits copies use; no registry serves it and its sign-in service can't be had here.
 */
package unnamed;

import com.digits.sdk.android.DigitsClient;

/** The shared Digits set-up: its client and the handler that keeps the session. */
public final class PhoneAuth {

    private static final PhoneAuth INSTANCE = new PhoneAuth();

    private final DigitsClient client = new DigitsClient();
    private UserSession session;

    public static PhoneAuth getInstance() {
        return INSTANCE;
    }

    public static SessionHandler<UserSession> getSessionHandler() {
        return new SessionHandler<UserSession>() {
            @Override
            public void handle(UserSession session) {
                INSTANCE.session = session;
            }
        };
    }

    public DigitsClient getClient() {
        return client;
    }
}

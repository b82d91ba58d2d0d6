/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), under the names the app's
 * Digits copies use; no registry serves it and its sign-in service can't be had here.
 */
package unnamed;

import com.twitter.sdk.android.core.models.User;

/** The session that a successful Digits login gives. */
public final class UserSession {

    final User user;

    private UserSession(User user) {
        this.user = user;
    }

    public static UserSession fromResult(CallbackResult<User> result) {
        return new UserSession(result.data);
    }
}

/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), under the names the app's
 * Digits copies use; no registry serves it and its sign-in service can't be had here.
 */
package unnamed;

import android.net.Uri;

/** The Digits endpoints. */
public final class DigitsUris {

    public static final Uri LOGIN_CODE_URI = Uri.parse("https://api.digits.example/1.1/sdk/login");

    private DigitsUris() {
    }
}

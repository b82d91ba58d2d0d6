/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), under the names the app's
 * Digits copies use; no registry serves it and its sign-in service can't be had here.
 */
package unnamed;

import android.content.Context;

/** Starts the Digits contacts upload. */
public interface ServiceStarter {
    void startContactsUpload(Context context);
}

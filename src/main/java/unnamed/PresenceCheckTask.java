/*
 * Background task that looks up one contact's presence: if the user is logged in, it fetches
 * presence for the sip id passed to execute, using the user's pro selection, and otherwise returns
 * null. The byte constructor only forwards to the private one.
 */
package unnamed;

import android.os.AsyncTask;

import com.lorrevex.aisteps.core.service.CheckPresenceService;

public final class PresenceCheckTask extends AsyncTask {

    final CheckPresenceService service;

    private PresenceCheckTask(final CheckPresenceService service) {
        this.service = service;
    }

    public PresenceCheckTask(final CheckPresenceService service, final byte unused) {
        this(service);
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        // The first argument is the sip id (a raw execute(String) passes an Object[]).
        final String sipId = (String) params[0];
        return CheckPresenceService.getUserService(service).isLoggedIn() ?
                CheckPresenceService.getPresenceWebService(service).fetchPresence(sipId, CheckPresenceService.getUserService(service).isProSelected()) : null;
    }
}

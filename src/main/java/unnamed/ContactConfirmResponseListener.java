/*
 * Handles the server's reply to a contact confirmation sent from ContactConfirmActivity. The
 * progress indicator is stopped first. A reply flagged as an error is shown in a toast and the
 * activity stays open. On success the stored recent-contact event keyed by the activity's SIP
 * value is deleted, the removal is broadcast so other components can refresh, and the activity is
 * closed.
 */
package unnamed;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.ui.contacts.ContactConfirmActivity;

import java.sql.SQLException;

public final class ContactConfirmResponseListener implements Response.Listener<BaseStatusResponse> {

    private final ContactConfirmActivity contactActivity;

    public ContactConfirmResponseListener(ContactConfirmActivity contactActivity) {
        this.contactActivity = contactActivity;
    }

    // the byte parameter is unused
    public ContactConfirmResponseListener(ContactConfirmActivity contactActivity, byte unused) {
        this(contactActivity);
    }

    @Override
    public void onResponse(BaseStatusResponse baseStatusResponse) {
        // cancel loading progress bar
        contactActivity.setProgressBarIndeterminateVisibility(false);

        // A null response only stops the progress indicator; nothing is shown and the activity
        // stays open.
        if (baseStatusResponse != null) {
            if (baseStatusResponse.isError()) {
                Toast.makeText(contactActivity, baseStatusResponse.getMsg(), Toast.LENGTH_SHORT).show();
            } else {
                // Cleanup is skipped when the SIP value is null, empty or only whitespace ("  "
                // trims to ""), but the activity still finishes below.
                if (ContactConfirmActivity.getSip(contactActivity) != null && !ContactConfirmActivity.getSip(contactActivity).trim().equals("")) {
                    try {
                        RecentsService recentsService = ContactConfirmActivity.getRecentsService(contactActivity);
                        String eventId = ContactConfirmActivity.getSip(contactActivity);
                        // remove the contact request event and notify listeners
                        if (recentsService.dbHelper.getRecentContactDao().deleteRecentContactEvent(eventId) > 0) {
                            // The broadcast is sent only when at least one row was deleted, so a
                            // repeated confirmation for the same id sends nothing.
                            Intent intent = new Intent("ACTION_RECENT_CONTACTS_REMOVED");
                            intent.putExtra("EXTRA_DELETED_INCOMING_CONTACT_REQUEST_EVENT_ID", eventId);
                            recentsService.context.sendBroadcast(intent);
                        }
                    } catch (SQLException e) {
                        // A database failure is only logged and does not stop finish() from
                        // running.
                        AppLog.error(ContactConfirmActivity.getTag(), "error", e);
                    }
                }

                // close activity
                contactActivity.finish();
            }
        }
    }
}

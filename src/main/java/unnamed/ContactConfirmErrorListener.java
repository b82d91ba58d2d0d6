/*
 * Handles a failed Volley request made from ContactConfirmActivity: it stops the activity's
 * indeterminate progress indicator, logs the error under the activity's tag and shows it in a
 * short toast.
 */
package unnamed;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.lorrevex.aisteps.ui.contacts.ContactConfirmActivity;

public final class ContactConfirmErrorListener implements Response.ErrorListener {

    private final ContactConfirmActivity contactActivity;

    public ContactConfirmErrorListener(ContactConfirmActivity contactActivity) {
        this.contactActivity = contactActivity;
    }

    // the byte parameter is unused
    public ContactConfirmErrorListener(ContactConfirmActivity contactActivity, byte unused) {
        // Delegates to the one-argument constructor, so both forms build the same listener.
        this(contactActivity);
    }

    @Override
    public void onErrorResponse(final VolleyError volleyError) {
        // cancel loading progress bar
        contactActivity.setProgressBarIndeterminateVisibility(false);

        AppLog.error(ContactConfirmActivity.getTag(), "volleyError", volleyError);
        // The toast shows the error's string form after a leading space, so the user sees the raw
        // Volley error description.
        Toast.makeText(contactActivity, " volleyError" + volleyError, Toast.LENGTH_SHORT).show();
    }
}

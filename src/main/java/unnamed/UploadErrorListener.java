package unnamed;

import android.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.lorrevex.aisteps.R;

/**
 * Upload error listener.
 *
 */
final class UploadErrorListener implements Response.ErrorListener {

    /**
     * Outer class reference.
     */
    final ContactGalleryFragment outer;
    /**
     * Alert dialog that should be closed.
     */
    final AlertDialog dialog;

    /**
     * Instantiate listener.
     *
     * @param outer  - outer class reference
     * @param dialog - alert dialog
     */
    UploadErrorListener(final ContactGalleryFragment outer, final AlertDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(final VolleyError volleyError) {
        // The error is logged before the isAdded check, so it is recorded even after detach.
        AppLog.error(ContactGalleryFragment.TAG, "error", volleyError);

        // check flag
        if (!outer.isAdded()) {
            return;
        }

        // close dialog message
        dialog.dismiss();

        // check response code
        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 413) {
            AlertDialogs.showMessageDialog(outer.getActivity(), R.string.file_is_too_big);
        }
    }
}

package unnamed;

import android.app.AlertDialog;

import com.android.volley.Response;
import com.lorrevex.aisteps.enums.MaterialType;

/**
 * Upload response listener.
 *
 */
final class UploadResponseListener implements Response.Listener {

    /**
     * Outer class reference.
     */
    final ContactGalleryFragment outer;
    /**
     * Alert dialog to close.
     */
    final AlertDialog dialog;
    /**
     * Material type.
     */
    final MaterialType type;

    /**
     * Instantiate response listener.
     *
     * @param outer  - outer class reference
     * @param dialog - alert dialog to close
     * @param type   - type of the uploaded material
     */
    UploadResponseListener(final ContactGalleryFragment outer, final AlertDialog dialog, final MaterialType type) {
        this.outer = outer;
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onResponse(Object response) {
        // check flag
        if (!outer.isAdded()) {
            return;
        }

        // hide progress dialog
        dialog.dismiss();

        // load all contact images
        if (MaterialType.IMAGES.getValue().equals(type.getValue())) {
            outer.loadImages();
        }
        // load all contact videos
        else if (MaterialType.VIDEOS.getValue().equals(type.getValue())) {
            outer.loadVideos();
        }
    }
}

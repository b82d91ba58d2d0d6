/*
 * Negative-button handler for the material download dialog; it only dismisses the dialog, so
 * nothing is downloaded.
 */
package unnamed;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnClickListener {

    final OtherMaterialsItemClickListener parent;

    DownloadCancelListener(OtherMaterialsItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}

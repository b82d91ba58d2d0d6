package unnamed;

import android.app.AlertDialog;
import android.view.MenuItem;

// Shows a dialog to choose whether a photo or a video is uploaded.
final class AddMaterialMenuListener implements MenuItem.OnMenuItemClickListener {

    final ContactGalleryFragment outer;

    /**
     * Instantiate listener.
     *
     * @param outer - outer class reference
     */
    AddMaterialMenuListener(ContactGalleryFragment outer) {
        this.outer = outer;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Order matters: index 0 is photo and 1 is video, because MaterialSourceDialogListener
        // switches on the index.
        final CharSequence[] items = {"Upload photo", "Upload video"};

        // create materials source dialog
        final AlertDialog.Builder dialog = new AlertDialog.Builder(outer.context);
        dialog.setItems(items, new MaterialSourceDialogListener(this));
        dialog.create().show();

        // Returning false leaves the click unconsumed, so normal menu handling still runs.
        return false;
    }
}

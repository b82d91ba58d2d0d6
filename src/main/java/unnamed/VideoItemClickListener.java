/*
 * Opens a clicked video from the gallery grid in whatever app can view its link, using a MIME type
 * derived from that link.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.lorrevex.aisteps.rest.entity.Material;

/**
 * Implementation of item click listener for videos grid.
 *
 */
final class VideoItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Outer object reference.
     */
    final ContactGalleryFragment outer;

    /**
     * Instantiate listener.
     *
     * @param outer - outer class reference
     */
    VideoItemClickListener(ContactGalleryFragment outer) {
        this.outer = outer;
    }

    /**
     * Open selected video in an external viewer.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Material material = (Material) parent.getItemAtPosition(position);

        // Positions without a material are ignored.
        if (material != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String link = material.getLink();
                String type = FormUtils.getMimeType(link);
                // Data and type are set in one call, because setting either one alone clears the
                // other on an Intent.
                intent.setDataAndType(Uri.parse(link), type);
                outer.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no installed app can view the URI, the exception's message is shown in a
                // long toast instead of the click failing.
                CommonUtils.showLongToast(outer.context, e.getMessage());
            }
        }
    }
}

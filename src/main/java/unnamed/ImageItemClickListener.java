package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.lorrevex.aisteps.rest.entity.Material;

/**
 * Implementation of item click listener for images grid.
 *
 */
final class ImageItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Outer object reference.
     */
    final ContactGalleryFragment outer;

    /**
     * Instantiate listener.
     *
     * @param outer - outer class reference
     */
    ImageItemClickListener(ContactGalleryFragment outer) {
        this.outer = outer;
    }

    /**
     * Show full screen view of selected  image.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // The grid's item is the Material from MaterialGridAdapter at that position.
        final Material material = (Material) parent.getItemAtPosition(position);

        if (material != null) {

            // full screen image dialog
            FullScreenImageDialog fullScreenImageDialog = new FullScreenImageDialog(outer.context, material.getLink());
            // The full-screen dialog loads the material's full link, not the square thumbnail
            // shown in the grid.
            fullScreenImageDialog.show();
        }
    }
}

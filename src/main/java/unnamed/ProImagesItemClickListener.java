/*
 * Opens the tapped image's link in a full-screen dialog, using the fragment's context reached
 * through the load listener, and ignores positions without a material.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.lorrevex.aisteps.rest.entity.Material;

final class ProImagesItemClickListener implements AdapterView.OnItemClickListener {

    final ProImagesLoadListener parent;

    ProImagesItemClickListener(ProImagesLoadListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Material material = (Material) parent.getItemAtPosition(position);
        if (material != null) {
            new FullScreenImageDialog(this.parent.fragment.context, material.getLink()).show();
        }
    }
}

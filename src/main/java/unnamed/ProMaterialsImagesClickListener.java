/*
 * Opens the professional image list for the fragment's user when the images row is tapped.
 */
package unnamed;

import android.view.View;

import com.lorrevex.aisteps.enums.MaterialType;

final class ProMaterialsImagesClickListener implements View.OnClickListener {

    final ProMaterialsFragment fragment;

    ProMaterialsImagesClickListener(ProMaterialsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.openMaterialList(MaterialType.IMAGES);
    }
}

/*
 * Opens the professional "other" materials list for the fragment's user when that row is tapped.
 */
package unnamed;

import android.view.View;

import com.lorrevex.aisteps.enums.MaterialType;

final class ProMaterialsOtherClickListener implements View.OnClickListener {

    final ProMaterialsFragment fragment;

    ProMaterialsOtherClickListener(ProMaterialsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.openMaterialList(MaterialType.OTHER);
    }
}

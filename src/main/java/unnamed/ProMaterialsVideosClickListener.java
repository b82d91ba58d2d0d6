/*
 * Opens the professional video list for the fragment's user when the videos row is tapped.
 */
package unnamed;

import android.view.View;

import com.lorrevex.aisteps.enums.MaterialType;

final class ProMaterialsVideosClickListener implements View.OnClickListener {

    final ProMaterialsFragment fragment;

    ProMaterialsVideosClickListener(ProMaterialsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.openMaterialList(MaterialType.VIDEOS);
    }
}

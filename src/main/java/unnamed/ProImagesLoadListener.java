/*
 * Handles the professional image response by building a new adapter for the grid in the fragment's
 * view, wiring the tap-to-enlarge listener, and enabling multi-select for the owner.
 */
package unnamed;

import android.view.View;
import android.widget.GridView;

import com.android.volley.Response;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.Material;
import com.lorrevex.aisteps.rest.entity.MaterialData;

import java.util.ArrayList;
import java.util.List;

final class ProImagesLoadListener implements Response.Listener<MaterialData> {

    final ProImagesFragment fragment;
    final View view;

    ProImagesLoadListener(ProImagesFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onResponse(MaterialData response) {
        // A null response or a null material list becomes an empty list, so the adapter gets no
        // null.
        List<Material> materials = new ArrayList<>();
        if (response != null) {
            materials = response.getMaterials();
            if (materials == null) {
                materials = new ArrayList<>();
            }
        }

        GridView imagesGrid = (GridView) view.findViewById(R.id.pro_images_grid);
        // Every response sets a new adapter, replacing any earlier one instead of appending.
        ProImagesAdapter adapter = new ProImagesAdapter(fragment.context, materials);
        imagesGrid.setAdapter(adapter);
        imagesGrid.setOnItemClickListener(new ProImagesItemClickListener(this));

        // Multi-select is enabled only when the signed-in user owns these images and has the
        // professional profile selected.
        if (fragment.userService.getUserId().equals(fragment.userId)
                && fragment.userService.isProSelected()) {
            imagesGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
            imagesGrid.setMultiChoiceModeListener(
                    new MaterialSelectionListener(fragment.context, imagesGrid, adapter));
        }
    }
}

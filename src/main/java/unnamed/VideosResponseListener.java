package unnamed;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.Material;
import com.lorrevex.aisteps.rest.entity.MaterialData;

import java.util.ArrayList;
import java.util.List;

/**
 * Videos response listener.
 *
 */
final class VideosResponseListener implements Response.Listener<MaterialData> {

    /**
     * Outer class reference.
     */
    final ContactGalleryFragment outer;

    /**
     * Instantiate listener.
     *
     * @param outer - outer class reference
     */
    VideosResponseListener(final ContactGalleryFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(MaterialData materialData) {
        // check if view is "initialized" before update adapter
        if (outer.getView() == null || outer.videosAdapter == null) {
            // Responses arriving after the view is destroyed are dropped.
            return;
        }

        // update adapter data
        List<Material> materials = new ArrayList<Material>();
        // A null response or null list clears the grid instead of keeping old items.
        if (materialData != null) {
            materials = materialData.getMaterials();
            if (materials == null) {
                materials = new ArrayList<Material>();
            }
        }
        // Clearing first makes a reload replace the grid rather than append to it.
        outer.videosAdapter.clear();
        outer.videosAdapter.addMaterials(materials);
    }
}

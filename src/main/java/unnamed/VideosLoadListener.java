package unnamed;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.Material;
import com.lorrevex.aisteps.rest.entity.MaterialData;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles one page of video materials: it sets pageCount, removes the footer when there is only
 * one page, and creates the adapter on the first page or appends to it later, enabling
 * multi-select for the owner.
 */
final class VideosLoadListener implements Response.Listener<MaterialData> {

    final VideosFragment fragment;

    VideosLoadListener(VideosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(MaterialData response) {
        if (response != null) {
            // The page count is rounded up: a total of 41 with page size 20 gives 2, plus 1 for
            // the remainder, which makes 3.
            fragment.pageCount = response.getTotal() / response.getPagesize();
            if (response.getTotal() % response.getPagesize() > 0) {
                fragment.pageCount++;
            }
        }

        // Fewer than two pages means nothing more to load; the getView check skips this when the
        // view no longer exists.
        if (fragment.pageCount < 2 && fragment.getView() != null) {
            fragment.getListView().removeFooterView(fragment.footerView);
        }

        // A null response or a null list becomes an empty list before it reaches the adapter.
        List<Material> materials = new ArrayList<>();
        if (response != null) {
            materials = response.getMaterials();
            if (materials == null) {
                materials = new ArrayList<>();
            }
        }

        VideosAdapter adapter = (VideosAdapter) fragment.getListAdapter();
        if (adapter != null) {
            adapter.addMaterials(materials);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new VideosAdapter(fragment.context, materials);
            fragment.setListAdapter(adapter);

            // Multi-select is turned on only when the signed-in user owns the listed videos.
            if (fragment.userService.getUserId().equals(fragment.userId) && fragment.getView() != null) {
                fragment.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                fragment.getListView().setMultiChoiceModeListener(
                        new MaterialSelectionListener(fragment.context, fragment.getListView(),
                                (ArrayAdapter<Material>) fragment.getListAdapter()));
            }
        }
    }
}

package unnamed;

import android.view.View;
import android.widget.ImageView;

/**
 * UI view holder for materials grid.
 *
 */
final class MaterialGridViewHolder {

    /**
     * MaterialGridAdapter stores this in each cell's tag so recycled cells skip the id lookup.
     */
    View view;
    ImageView thumbnailView;
}

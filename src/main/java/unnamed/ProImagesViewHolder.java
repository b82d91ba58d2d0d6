/*
 * Holds a cell's root view and thumbnail view so recycled cells skip lookups.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

final class ProImagesViewHolder {

    View view;

    ImageView thumbnail;
}

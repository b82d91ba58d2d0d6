/*
 * Caches an item row's four child views so CategoryItemAdapter looks them up only once per
 * inflated row.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
    TextView title;
    TextView description;
    TextView name;
    ImageView icon;
}

/*
 * Holds a row's root view and title view so recycled rows skip lookups.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

final class OtherMaterialsViewHolder {

    View view;

    TextView name;
}

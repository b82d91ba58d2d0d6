/*
 * Holds a menu row's title view and is kept as that row's tag.
 */
package unnamed;

import android.widget.TextView;

final class MenuViewHolder {
    TextView title;
    final MenuAdapter outer;

    MenuViewHolder(MenuAdapter outer) {
        this.outer = outer;
    }
}

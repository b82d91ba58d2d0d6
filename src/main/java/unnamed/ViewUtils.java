/*
 * Helper that sets a color filter of 0 on ImageViews and leaves any other view unchanged.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

public final class ViewUtils {
    public static void clearColorFilter(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(0);
        }
    }
}

/*
 * Cached avatar and title views of one mentions row, kept in the row's tag.
 */
package unnamed;

import android.widget.TextView;

import com.lorrevex.aisteps.ui.widgets.image.CircleImageView;

final class ViewHolder {
    CircleImageView avatarView;
    TextView titleView;
}

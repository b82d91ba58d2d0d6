/*
 * Holds the child views of one phonebook row so a recycled row can be rebound without looking them
 * up again.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorrevex.aisteps.ui.widgets.image.CircleImageView;

final class PhonebookContactViewHolder {
    View itemView;
    TextView titleView;
    TextView subtitleView;
    CircleImageView avatarView;
    CheckBox checkBox;
}

package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder -- used for row in list
 */
final class ContactListViewHolder {

	View		rootView;

	TextView	title;

	ImageView	avatar;

	ImageView	indicator;

	/**
	 * The adapter clears this for non-pro contacts on every bind.
	 */
	ImageView	proBadge;

}

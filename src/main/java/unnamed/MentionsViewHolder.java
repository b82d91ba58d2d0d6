package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder -- used for row in list
 */
final class MentionsViewHolder {

	/**
	 * Fields are filled once at inflation and reused through the view's tag.
	 */
	TextView	title;

	ImageView	avatar;

	ImageView	proBadge;

}

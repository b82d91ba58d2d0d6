/*
 * Caches one event row's views; the holder is kept in the row's tag.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class EventViewHolder
{
	View rowView;
	ImageView icon;
	TextView title;
	TextView description;
}

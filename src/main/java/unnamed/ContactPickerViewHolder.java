/*
 * Caches the views of one picker row so getView finds them without repeated lookups.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrevex.aisteps.ui.widgets.image.CircleImageView;

/**
 * View holder -- used for row in list
 */
final class ContactPickerViewHolder {

	View		rootView;

	TextView	title;

	CircleImageView		avatar;

	ImageView	indicator;

	CheckBox	checkBox;

}

package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.category.Category;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of one level of the category tree: the category's icon and name. Clicks are handled by
 * the list's owner.
 */
public final class CategoryListAdapter extends ItemArrayAdapter<Category> {

	private final Context context;

	public CategoryListAdapter(Activity activity, List<Category> categories) {
		super(activity, R.layout.category_professional_list_item, categories);
		this.context = activity;
	}

	/**
	 * Replaces the rows with the given categories; a null list leaves the adapter empty.
	 */
	public final void setItems(List<Category> categories) {
		clear();
		if (categories != null) {
			addItems(categories);
		}
		notifyDataSetChanged();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.category_professional_list_item, parent, false);
		}
		ImageView icon = (ImageView) rowView.findViewById(R.id.cat_professional_icon);
		TextView name = (TextView) rowView.findViewById(R.id.cat_professional_display);
		Category category = getItem(position);
		if (category != null) {
			if (!TextUtils.isEmpty(category.getIconUrl())) {
				ImageLoader.getInstance().displayImage(category.getIconUrl(), icon);
			} else {
				// Clears a picture left on a recycled row.
				ImageLoader.getInstance().cancelDisplayTask(icon);
				icon.setImageBitmap(null);
			}
			name.setText(category.getName());
		}
		return rowView;
	}
}

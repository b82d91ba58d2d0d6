/*
 * Binds professionals from the search results to list rows, reusing recycled rows through a view
 * holder kept in the row tag and loading photos with ImageLoader; addProfessionals appends each
 * later page.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.professional.Professional;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class ProfessionalListAdapter extends ItemArrayAdapter<Professional> {

	Context context;

	public ProfessionalListAdapter(Context context, List<Professional> professionals) {
		super(context, R.layout.category_professional_list_item, professionals);
		this.context = context;
	}

	public final void addProfessionals(List<Professional> professionalList) {
		for (Professional professional : professionalList) {
			this.add(professional);
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ProfessionalViewHolder holder;
		View rowView = convertView;

		// Inflation and the child lookups happen only for a new row; a recycled row supplies its
		// holder from the tag.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.category_professional_list_item, parent, false);

			holder = new ProfessionalViewHolder();
			holder.rowView = rowView;
			holder.icon = (ImageView) rowView.findViewById(R.id.cat_professional_icon);
			holder.displayText = (TextView) rowView.findViewById(R.id.cat_professional_display);

			rowView.setTag(holder);
		}
		else {
			holder = (ProfessionalViewHolder) rowView.getTag();
		}

		Professional prof = getItem(position);
		if (prof != null) {
			// A null or empty photo URL shows the bundled user image, and the pending load is
			// cancelled first so a download for the row's previous professional can't replace it.
			if (prof.getPhotoPro() != null && prof.getPhotoPro().length() > 0) {
				ImageLoader.getInstance().displayImage(prof.getPhotoPro(), holder.icon);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.icon);
				holder.icon.setImageResource(R.drawable.user);
			}
			holder.displayText.setText(prof.getDisplayPro());
			// Binding the listener again each time keeps a recycled row pointing at its current
			// professional.
			holder.rowView.setOnClickListener(new ProfessionalClickListener(this, prof));
		}
		return rowView;
	}
}

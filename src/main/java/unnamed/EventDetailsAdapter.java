/*
 * Binds event search results to list rows, reusing recycled rows through a view holder and loading
 * each row's icon asynchronously with ImageLoader. Items arrive through the constructor for the
 * first page and through addEvents for each later one.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class EventDetailsAdapter extends ArrayAdapter<EventDetails> {

	Context context;

	public EventDetailsAdapter(Context context, List<EventDetails> eventDetails) {
		super(context, R.layout.event_search_result_item, eventDetails);
		this.context = context;
	}

	public final void addEvents(List<EventDetails> eventDetailList) {
		for (EventDetails eventDetails : eventDetailList) {
			this.add(eventDetails);
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		EventViewHolder holder;
		View rowView = convertView;

		// A row is inflated only when the list offers no recycled view, and its children are
		// stored in the tag so reused rows skip findViewById.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.event_search_result_item, parent, false);
			holder = new EventViewHolder();
			holder.rowView = rowView;
			holder.icon = (ImageView) rowView.findViewById(R.id.event_search_result_item_icon);
			holder.title = (TextView) rowView.findViewById(R.id.event_search_result_item_title);
			holder.description = (TextView) rowView.findViewById(R.id.event_search_result_item_description);
			rowView.setTag(holder);
		}
		else {
			holder = (EventViewHolder) rowView.getTag();
		}


		EventDetails eventDetails = getItem(position);
		if (eventDetails != null) {
			String imageUrl = eventDetails.getImage();
			// Cancelling matters because a recycled row may still have a download pending for its
			// previous event, which would otherwise land here; the placeholder is the event's hex
			// colour behind an empty drawable.
			if (imageUrl == null || imageUrl.isEmpty()) {
				ImageLoader.getInstance().cancelDisplayTask(holder.icon);
				holder.icon.setImageDrawable(null);
				holder.icon.setBackgroundColor(CommonUtils.colorFromHex(eventDetails.getNoImageColor()));
			}
			else {
				ImageLoader.getInstance().displayImage(imageUrl, holder.icon);
			}
			holder.title.setText(eventDetails.getName());
			holder.description.setText(eventDetails.getText());
			// The listener is set again on every bind so that a reused row opens the event it now
			// shows.
			holder.rowView.setOnClickListener(new EventItemClickListener(this, eventDetails));
		}
		return rowView;
	}
}

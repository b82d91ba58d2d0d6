/*
 * Handles an event service response for a slider, replacing the slider's LinearLayout contents
 * with one inflated item per EventDetails entry. Each item shows the preview image, else the full
 * image, else a coloured tile with the event name, and shows a title and description only when
 * showDescriptions is set. Tapping an item's icon hands the entry to a SliderEventClickListener
 * built with this listener, which reaches the fragment through the package-visible field.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;
import com.nostra13.universalimageloader.core.ImageLoader;

final class CategorySliderListener implements Response.Listener {
    final boolean showDescriptions;
    final CategoryFragment fragment;
    private final LinearLayout layout;

    CategorySliderListener(CategoryFragment fragment, LinearLayout layout, boolean showDescriptions) {
        this.fragment = fragment;
        this.layout = layout;
        this.showDescriptions = showDescriptions;
    }

    @Override
    public final void onResponse(Object response) {
        // The raw Volley listener delivers an Object; a response of any other type fails this cast
        // with a ClassCastException.
        EventDetailsData data = (EventDetailsData) response;
        // A fragment no longer attached has no activity, and the response is then dropped without
        // touching the layout.
        if (this.fragment.getActivity() != null) {
            // Clears the placeholder item CategorySliderPopulator added, along with any items from
            // an earlier response.
            this.layout.removeAllViews();
            for (EventDetails details : data.getEventDetails()) {
                View itemView = ((LayoutInflater) this.fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_slider_item, null);
                ImageView icon = (ImageView) itemView.findViewById(R.id.category_item_icon);
                // The title shows the event's name rather than a separate title field, and the
                // description shows its text.
                if (this.showDescriptions) {
                    TextView title = (TextView) itemView.findViewById(R.id.category_item_title);
                    title.setVisibility(View.VISIBLE);
                    title.setText(details.getName());
                    TextView description = (TextView) itemView.findViewById(R.id.category_item_description);
                    description.setVisibility(View.VISIBLE);
                    description.setText(details.getText());
                }
                if (!TextUtils.isEmpty(details.getImagePreview())) {
                    ImageLoader.getInstance().displayImage(details.getImagePreview(), icon);
                } else if (!TextUtils.isEmpty(details.getImage())) {
                    ImageLoader.getInstance().displayImage(details.getImage(), icon);
                } else {
                    icon.setBackgroundColor(CommonUtils.colorFromHex(details.getNoImageColor()));
                    TextView nameTextView = (TextView) itemView.findViewById(R.id.category_item_name);
                    nameTextView.setText(details.getName());
                    nameTextView.setVisibility(View.VISIBLE);
                }
                // Only the icon is clickable, not the whole item.
                icon.setOnClickListener(new SliderEventClickListener(this,details));
                this.layout.addView(itemView);
            }
        }
    }
}

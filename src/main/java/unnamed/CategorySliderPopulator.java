/*
 * Fills a slider's LinearLayout from a SliderData response from the category service. The
 * constructor at once adds one blank placeholder item, and onResponse replaces the layout's
 * contents with one item per EventItem, choosing the preview image, then the full image, then a
 * coloured name tile. The click handler depends on the item's runtime type: editors' choice
 * events, top events and popular categories each get their own, and these handlers share this
 * object's activity and eventService through package-visible fields.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.EventWebService;
import com.lorrevex.aisteps.rest.entity.category.EditorsChoiceEvent;
import com.lorrevex.aisteps.rest.entity.category.EventItem;
import com.lorrevex.aisteps.rest.entity.category.PopularCategory;
import com.lorrevex.aisteps.rest.entity.category.SliderData;
import com.lorrevex.aisteps.rest.entity.category.TopEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

public class CategorySliderPopulator implements Response.Listener {
    /**
     * Static and package-visible so TopEventErrorListener logs under the same tag.
     */
    static final String TAG = CategorySliderPopulator.class.getName();

    private LayoutInflater inflater;
    private int sliderId;
    private boolean showDescriptions;
    private LinearLayout container;
    /**
     * activity and eventService are read through the parent field of TopEventClickListener,
     * TopEventDetailsListener and PopularCategoryClickListener.
     */
    FragmentActivity activity;
    EventWebService eventService;

    public CategorySliderPopulator(int sliderId, boolean showDescriptions, LinearLayout container, FragmentActivity activity, EventWebService eventService) {
        // The inflater is fetched once here and reused for every item in onResponse.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sliderId = sliderId;
        this.showDescriptions = showDescriptions;
        this.container = container;
        this.activity = activity;
        this.eventService = eventService;

        // Placeholder item shown until the response arrives
        View view = this.inflater.inflate(R.layout.category_slider_item, null);
        // A colour of 0 is fully transparent, so the placeholder shows no icon colour.
        view.findViewById(R.id.category_item_icon).setBackgroundColor(0);
        if (showDescriptions) {
            view.findViewById(R.id.category_item_title).setVisibility(View.VISIBLE);
            view.findViewById(R.id.category_item_description).setVisibility(View.VISIBLE);
        }
        container.addView(view);

    }


    @Override
    public void onResponse(Object response) {
        SliderData data = (SliderData) response;
        try {
            // The response is turned back into JSON with Jackson only for the debug log; a
            // serialisation failure is logged and rendering still goes on.
            AppLog.debug(TAG, "onResponse got json = " + new ObjectMapper().writeValueAsString(data));
        } catch (IOException e) {
            AppLog.error(TAG, "error", e);
        }
        // Removes the placeholder added by the constructor before the real items go in.
        container.removeAllViews();

        // An empty event list leaves the slider empty, with no placeholder either.
        for (EventItem event : data.getEventList()) {
            View view = this.inflater.inflate(R.layout.category_slider_item, null);
            ImageView icon = (ImageView) view.findViewById(R.id.category_item_icon);
            // Only the popular-categories slider scales its icons to fit inside the view.
            if (sliderId == R.id.fifth_slider) {
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // Unlike CategorySliderListener, the title comes from getTitle and the description
            // from getDesc with the activity as context.
            if (showDescriptions) {
                TextView title = (TextView) view.findViewById(R.id.category_item_title);
                title.setVisibility(View.VISIBLE);
                title.setText(event.getTitle());

                TextView description = (TextView) view.findViewById(R.id.category_item_description);
                description.setVisibility(View.VISIBLE);
                description.setText(event.getDesc(this.activity));
            }
            if (!TextUtils.isEmpty(event.getImagePreview())) {
                ImageLoader.getInstance().displayImage(event.getImagePreview(), icon);
            } else {
                if (!TextUtils.isEmpty(event.getImage())) {
                    ImageLoader.getInstance().displayImage(event.getImage(), icon);
                } else {
                    icon.setBackgroundColor(CommonUtils.colorFromHex(event.getNoImageColor()));
                    TextView name = (TextView) view.findViewById(R.id.category_item_name);
                    name.setText(event.getName());
                    name.setVisibility(View.VISIBLE);
                }
            }

            // An editors' choice item also shows its title as text over the icon.
            if (event instanceof EditorsChoiceEvent) {
                TextView iconText = (TextView) view.findViewById(R.id.category_item_icon_text);
                iconText.setVisibility(View.VISIBLE);
                iconText.setText(event.getTitle());
                EditorsChoiceEvent ece = (EditorsChoiceEvent) event;
                icon.setOnClickListener(new EditorsChoiceClickHandler(activity, eventService, ece));

            } else if (event instanceof TopEvent) {
                TopEvent te = (TopEvent) event;
                // A top event whose pk is the string "0" gets no click listener, so tapping it
                // does nothing.
                if (!"0".equalsIgnoreCase(te.getEventPk())) {
                    icon.setOnClickListener(new TopEventClickListener(this, te));
                }
            } else if (event instanceof PopularCategory) {
                // Popular categories are opened by their category pk
                PopularCategory pc = (PopularCategory) event;
                icon.setOnClickListener(new PopularCategoryClickListener(this, pc));
            }

            // Items matching none of the three types are still added, with no click listener.
            container.addView(view);
        }
    }
}

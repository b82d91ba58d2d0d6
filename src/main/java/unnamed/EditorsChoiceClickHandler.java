/*
 * Turns a tap on an editors-choice entry into navigation. Dialpad and blog entries switch
 * MainActivity's tab in place, or restart MainActivity with an extra when another activity hosts
 * the handler. Event entries fetch their details through the web service and open
 * EventDetailsActivity. User entries open ProfessionalDetailsActivity directly. onClick just
 * forwards the event given at construction to handleEvent.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.lorrevex.aisteps.rest.EventWebService;
import com.lorrevex.aisteps.rest.entity.category.EditorsChoiceEvent;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.contacts.ProfessionalDetailsActivity;
import com.lorrevex.aisteps.ui.events.EventDetailsActivity;

import java.util.List;

public class EditorsChoiceClickHandler implements View.OnClickListener {
	private final static String TAG = EditorsChoiceClickHandler.class.getName();

	@Override
	public void onClick(View v) {
		handleEvent(event);
	}
	private final EventWebService eventWebService;
	private EditorsChoiceEvent event;
	final Activity activity;

	/**
	 * Leaves event null, so onClick would pass null to handleEvent, which dereferences it at once;
	 * handlers built here must be driven through handleEvent with an event.
	 */
	public EditorsChoiceClickHandler(Activity activity, EventWebService eventWebService) {
		this.eventWebService = eventWebService;
		this.activity = activity;
	}

	public EditorsChoiceClickHandler(Activity activity, EventWebService eventWebService, EditorsChoiceEvent event) {
		this.eventWebService = eventWebService;
		this.activity = activity;
		this.event = event;

	}

	/**
	 * Dialpad is checked before blog, so an entry flagged for both opens the dialpad. The spinner
	 * turned on here is turned off when a tab is switched in place or when the web call answers.
	 */
	public void handleEvent(final EditorsChoiceEvent editorChoiceEvent) {
		activity.setProgressBarIndeterminateVisibility(true);
		String eventOrProfPk = editorChoiceEvent.getEventOrProfPk();
		String type = editorChoiceEvent.getType();
		if (editorChoiceEvent.shouldUseDialpad()) {
			if (activity instanceof MainActivity) {
				((MainActivity) activity).showDialpadTab();
				activity.setProgressBarIndeterminateVisibility(false);
			} else {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra("EXTRA_OPEN_DIALPAD", true);
				// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task, removes
				// the activities above it, and delivers the extra through onNewIntent.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
			}
			return;
		}
		if (editorChoiceEvent.shouldUseBlog()) {
			if (activity instanceof MainActivity) {
				((MainActivity) activity).showBlogTab();
				activity.setProgressBarIndeterminateVisibility(false);
			} else {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra("EXTRA_OPEN_BLOG", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
			}
			return;
		}
		// Types match ignoring case, so "EVENT" also counts; any type other than event or user
		// does nothing beyond the spinner.
		if ("event".equalsIgnoreCase(type)) {
			// String.valueOf turns a null pk into the text "null" rather than throwing.
			eventWebService.getEventDetails(String.valueOf(eventOrProfPk), new Response.Listener<EventDetailsData>() {

				@Override
				public void onResponse(EventDetailsData eventDetailsData) {
					activity.setProgressBarIndeterminateVisibility(false);
					List<EventDetails> eventDetailses = eventDetailsData.getEventDetails();
					// Only the first details entry is opened; a null or empty list, or a null
					// first entry, opens nothing.
					if (eventDetailses != null && eventDetailses.size() > 0) {
						EventDetails eventDetails = eventDetailses.get(0);
						if (eventDetails != null) {
							Intent eventDetailsActivityIntent = new Intent(activity, EventDetailsActivity.class);
							eventDetailsActivityIntent.putExtra("EXTRA_EVENT_DETAILS", eventDetails);
							eventDetailsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							activity.startActivity(eventDetailsActivityIntent);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					activity.setProgressBarIndeterminateVisibility(false);
					AppLog.error("SliderData", "error", volleyError);
					AppLog.error(TAG,"volleyError", volleyError);
				}
			});
		} else if ("user".equalsIgnoreCase(type)) {
			Intent professionalDetailsIntent = new Intent(activity, ProfessionalDetailsActivity.class);
			professionalDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			professionalDetailsIntent.putExtra("EXTRA_USER_ID", eventOrProfPk);
			activity.startActivity(professionalDetailsIntent);
		}
	}
}

package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;
import com.lorrevex.aisteps.ui.events.EventDetailsActivity;
import com.lorrevex.aisteps.ui.events.ProfessionalCreateEventActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of one calendar day, opened from a day cell. Tapping an event opens its details; a
 * professional can also create another event on that day.
 */
public class DayEventsDialog extends DialogFragment {

    static final String EXTRA_EVENT_DATA = "EXTRA_EVENT_DATA";
    static final String EXTRA_DAY_TITLE = "com.lorrevex.aisteps.ui.common.dialog.EXTRA_DAY_TITLE";
    static final String EXTRA_DAY_FORMATTED = "com.lorrevex.aisteps.ui.common.dialog.EXTRA_DAY_FORMATTED";
    static final String EXTRA_IS_PRO = "com.lorrevex.aisteps.ui.common.dialog.EXTRA_IS_PRO";
    static final String EXTRA_USER_ID = "com.lorrevex.aisteps.ui.common.dialog.EXTRA_USER_ID";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        EventDetailsData data = (EventDetailsData) args.getSerializable(EXTRA_EVENT_DATA);
        final List<EventDetails> events = data != null && data.getEventDetails() != null
                ? data.getEventDetails() : new ArrayList<EventDetails>();
        // The day title is the cell tag "day-weekday-month-year", e.g. "5-Monday-March-2024".
        String title = args.getString(EXTRA_DAY_TITLE);
        final String formattedDay = args.getString(EXTRA_DAY_FORMATTED);
        final String userId = args.getString(EXTRA_USER_ID);

        String[] rows = new String[events.size()];
        for (int i = 0; i < events.size(); i++) {
            EventDetails event = events.get(i);
            rows[i] = event.getStartTime() + " - " + event.getEndTime() + "  " + event.getText();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title == null ? "" : title.replace('-', ' '));
        builder.setItems(rows, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                intent.putExtra("EXTRA_EVENT_DETAILS", events.get(which));
                startActivity(intent);
            }
        });
        if (args.getBoolean(EXTRA_IS_PRO)) {
            builder.setPositiveButton(R.string.create_an_event, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ProfessionalCreateEventActivity.startForResult(getActivity(), formattedDay, userId, null);
                }
            });
        }
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}

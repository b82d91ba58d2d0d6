/*
 * Opens a quarter-hour time picker for either the start or the end time of the event being built
 * on ProfessionalCreateEventActivity. It writes the chosen time back to that activity's
 * professionalEvent and to a label. The picker opens at the currently stored hour and minute, and
 * choosing a start time also switches the billing options and resets session and replication
 * settings.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.events.ProfessionalCreateEventActivity;

import java.util.Calendar;

public final class TimePickerClickListener implements View.OnClickListener {

    /**
     * Reads and writes activity.professionalEvent: the time1 fields for the start picker, time2 for the end
     * picker.
     */
    final ProfessionalCreateEventActivity activity;

    TextView textView;
    boolean isStart;
    private int index;

    public TimePickerClickListener(ProfessionalCreateEventActivity activity, TextView textView, int index, boolean isStart) {
        this.activity = activity;
        this.textView = textView;
        this.index = index;
        this.isStart = isStart;
    }

    @Override
    public void onClick(View v) {

        // Clears any validation error left on the label from an earlier attempt.
        textView.setError(null);

        int h = isStart ? activity.professionalEvent.time1HH : activity.professionalEvent.time2HH;
        int m = isStart ? activity.professionalEvent.time1MM : activity.professionalEvent.time2MM;

        // The now choice is offered only for the start picker, and only when the event date is
        // today.
        boolean isNowAvailable = isStart && DateUtils.isToday(activity.professionalEvent.date) ? true : false;

        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String timeStr = "";
                if (isStart) {

                    // isStartNow is read at the moment a time is set, not when the picker opened.
                    if (activity.professionalEvent.isStartNow) {
                        ProfessionalCreateEventActivity.setServiceBillingOptions(activity, R.array.servicebilling_for_start_now, activity.billingSpinner);

                        // starting now uses the current time
                        Calendar cal = Calendar.getInstance();
                        // The picker's values are overwritten with the clock, so the stored start
                        // equals the current time.
                        hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
                        minute = cal.get(Calendar.MINUTE);
                        timeStr = DateUtils.formatTimeOnly(cal.getTime());

                    } else {
                        ProfessionalCreateEventActivity.setServiceBillingOptions(activity, R.array.servicebilling, activity.billingSpinner);
                        timeStr = DateUtils.formatTime(hourOfDay, minute);
                    }

                    ProfessionalCreateEventActivity.resetSessionAndReplication(activity);

                } else {
                    timeStr = DateUtils.formatTime(hourOfDay, minute);
                }

                if (isStart) {
                    activity.professionalEvent.time1HH = hourOfDay;
                    activity.professionalEvent.time1MM = minute;

                    // Stored without the colon, so a displayed 09:15 is saved as 0915.
                    activity.professionalEvent.time1 = timeStr.replace(":", "");
                } else {
                    activity.professionalEvent.time2HH = hourOfDay;
                    activity.professionalEvent.time2MM = minute;

                    activity.professionalEvent.time2 = timeStr.replace(":", "");
                }
                // The label keeps the form with the colon.
                textView.setText(timeStr);
            }
        };
        QuarterHourPickerDialog timePickerDialog = new QuarterHourPickerDialog(activity, listener, h, m, isNowAvailable, activity.professionalEvent);
        timePickerDialog.show();

    }

}

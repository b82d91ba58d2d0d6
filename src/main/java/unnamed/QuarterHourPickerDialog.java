/*
 * A time picker dialog whose minute wheel offers only 00, 15, 30 and 45. The wheel holds a quarter
 * index from 0 to 3. The constructor divides the start minute by 15, onAttachedToWindow relabels
 * the platform's minute NumberPicker, onTimeChanged keeps the title as HH:mm, and onClick
 * multiplies by 15 before calling the listener. With showStartNow set, it also places a start-now
 * checkbox above the picker; the checkbox writes into the given event and locks the picker while
 * checked.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.events.ProfessionalEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuarterHourPickerDialog extends TimePickerDialog implements TimePicker.OnTimeChangedListener {

    /**
     * Kept here because onClick skips the parent's reporting and calls this listener directly with
     * minutes.
     */
    private final TimePickerDialog.OnTimeSetListener listener;
    /**
     * Set only once onAttachedToWindow has reconfigured the minute wheel. While it is null,
     * onClick falls back to the parent.
     */
    TimePicker picker;
    private final String TAG = QuarterHourPickerDialog.class.getSimpleName();
    private boolean showStartNow = false;
    /**
     * Must be non-null when showStartNow is true, because the checkbox reads and writes its
     * isStartNow flag.
     */
    ProfessionalEvent event = null;
    private Context context = null;
    @SuppressWarnings("deprecation")
    public QuarterHourPickerDialog(Context context, OnTimeSetListener callback, int hourOfDay, int minute,
            boolean showStartNow, ProfessionalEvent event) {
        // The final true selects 24-hour view. The minute wheel holds quarter indexes, so the
        // minute goes in as its quarter: 30 becomes 2, which onClick reports back as 30.
        super(context, callback, hourOfDay, minute / 15, true);
        this.listener = callback;
        this.showStartNow = showStartNow;
        this.event = event;
        this.context = context;
    }

    /**
     * Turns a quarter index into minutes for the title, and prints values outside 0 to 3
     * unchanged. For example, hour 9 with index 3 gives 09:45.
     */
    final void showQuarterTime(int hoursOfDay, int quarterHour) {
        switch (quarterHour) {
        case 0:
            quarterHour = 0;
            break;
        case 1:
            quarterHour = 15;
            break;
        case 2:
            quarterHour = 30;
            break;
        case 3:
            quarterHour = 45;
            break;
        default:
            break;
        }

        final String txt = String.format("%02d:%02d", hoursOfDay, quarterHour);
        setTitle(txt);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {

            // Finds the platform's TimePicker and its minute NumberPicker by their system resource
            // names. If either view is missing, the lookup or cast throws, the catch below logs
            // it, and picker stays null.
            final TimePicker found = (TimePicker) findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));

            NumberPicker mMinuteSpinner = (NumberPicker) found.findViewById(Resources.getSystem()
                    .getIdentifier("minute", "id", "android"));
            mMinuteSpinner.setLongClickable(false);
            // The range 0 to 3 gives four positions, and the loop below builds exactly four
            // labels: 00, 15, 30 and 45. NumberPicker needs at least as many labels as positions.
            mMinuteSpinner.setMinValue(0);
            mMinuteSpinner.setMaxValue(3);
            final List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += 15) {
                displayedValues.add(String.format("%02d", i));
            }
            mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));

            // Assigned only after the wheel is rebuilt, so onClick multiplies by 15 only when the
            // wheel really holds quarter indexes.
            picker = found;
            picker.setOnTimeChangedListener(this);
            if (showStartNow) {
                // There are two layout shapes. If the platform has a view named timePickerLayout,
                // that LinearLayout is used as is. Otherwise the picker's first child is used,
                // after its children are moved into a new horizontal row.
                int resId = Resources.getSystem().getIdentifier("timePickerLayout", "id", "android");

                LinearLayout lineLayout = null;

                if (resId > 0) {
                    lineLayout = (LinearLayout) findViewById(resId);
                } else {
                    final View pickerView = picker.getChildAt(0);
                    if (pickerView instanceof LinearLayout) {
                        lineLayout = (LinearLayout) pickerView;
                        // The wrapper row keeps the existing children side by side once the outer
                        // layout is switched to vertical below.
                        final LinearLayout hrLayout = new LinearLayout(context);
                        hrLayout.setOrientation(LinearLayout.HORIZONTAL);
                        hrLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                        final int cc = lineLayout.getChildCount();
                        for (int ct = 0; ct < cc; ct++) {
                            final View v = lineLayout.getChildAt(0); // removing the first child moves the next one to index 0
                            lineLayout.removeView(v);
                            hrLayout.addView(v);
                        }
                        lineLayout.addView(hrLayout);
                    }
                }
                if (lineLayout != null) {
                    lineLayout.setOrientation(LinearLayout.VERTICAL);
                    final View vTimePicker = ((LayoutInflater) getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_time_picker_dialog, null);
                    final CheckBox box = (CheckBox) vTimePicker.findViewById(R.id.start_now_chk);
                    // The checkbox starts from the event's flag, and a checked flag disables the
                    // picker straight away.
                    box.setChecked(event.isStartNow);
                    if (event.isStartNow) {
                        picker.setEnabled(false);
                    }
                    box.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            event.isStartNow = box.isChecked();
                            if (event.isStartNow) {
                                // While the box is checked, the title shows the current clock time
                                // rather than the wheel; unchecking restores the wheel's quarter
                                // time.
                                setTitle(DateUtils.formatTimeOnly(new Date()));
                                picker.setEnabled(false);
                            } else {
                                showQuarterTime(picker.getCurrentHour(), picker.getCurrentMinute());
                                picker.setEnabled(true);
                            }
                        }
                    });
                    // Index 0 places the checkbox layout above the existing controls in the now
                    // vertical layout.
                    lineLayout.addView(vTimePicker, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (final Exception e) {
            // Any failure here is only logged, and the dialog still shows, possibly without the
            // quarter setup.
            AppLog.e(TAG, "error", e);
        }
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (listener != null && picker != null) {
            picker.clearFocus();
            // The wheel index is turned back into minutes, so index 3 is reported as 45.
            listener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute() * 15);
        } else {
            // Without the quarter wheel the standard dialog reports the time itself.
            super.onClick(dialog, which);
        }
    }

    @Override
    protected void onStop() {
        // nothing. do not call super!
    }

    @Override
    public void onTimeChanged(final TimePicker view, final int hour, final int minute) {
        // Keeps the title in step with the wheel, turning its quarter index into minutes.
        showQuarterTime(hour, minute);
    }
}

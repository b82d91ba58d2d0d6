package com.lorrevex.aisteps.events;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.events.ProfessionalCreateEventActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The professional's event form, used as a user does: opened, filled in and sent. */
public final class EventForm {

    private EventForm() {
    }

    /** The form, once its services have loaded. */
    public static ProfessionalCreateEventActivity open(Intent intent) throws InterruptedException {
        ProfessionalCreateEventActivity activity = Robolectric.buildActivity(ProfessionalCreateEventActivity.class, intent)
                .setup().get();
        Spinner services = (Spinner) activity.findViewById(R.id.prof_event_service_spinner);
        TestSupport.idleUntil(() -> services.getAdapter() != null);
        return activity;
    }

    /** Opens a time field's picker and confirms it, at the given hour and quarter unless hour is negative. */
    static void pickTime(Activity form, int layout, int hour, int quarter) {
        form.findViewById(layout).performClick();
        // The dialog finds its quarter-hour wheel once it is attached.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        if (hour >= 0) {
            picker.updateTime(hour, quarter);
        }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Fills the form: the name, from half past fromHour to toHour, the first of each choice, 8 places, the price. */
    public static void fill(Activity form, String name, int fromHour, int toHour, String price) {
        ((EditText) form.findViewById(R.id.prof_event_name_et)).setText(name);
        pickTime(form, R.id.prof_event_starts_at_rl, fromHour, 2);
        pickTime(form, R.id.prof_event_ends_at_rl, toHour, 0);
        for (int id : new int[] {R.id.prof_event_service_spinner, R.id.prof_event_service_type_spinner,
                R.id.prof_event_service_sub_type_spinner, R.id.prof_event_service_billing_spinner}) {
            Spinner spinner = (Spinner) form.findViewById(id);
            spinner.setSelection(Math.min(1, spinner.getCount() - 1));
        }
        ((EditText) form.findViewById(R.id.prof_event_max_participants_et)).setText("8");
        ((EditText) form.findViewById(R.id.prof_event_price_et)).setText(price);
    }

    /** Sends the form; returns once it has closed or said why not. */
    public static void submit(Activity form) throws InterruptedException {
        form.findViewById(R.id.register_validate_iw).performClick();
        TestSupport.idleUntil(() -> form.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
    }
}

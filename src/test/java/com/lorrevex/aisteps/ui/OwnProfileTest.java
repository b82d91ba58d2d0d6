package com.lorrevex.aisteps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.profile.pro.UserProProfileActivity;
import com.lorrevex.aisteps.ui.profile.std.PhoneChangeActivity;
import com.lorrevex.aisteps.ui.profile.std.PhoneVerificationActivity;
import com.lorrevex.aisteps.ui.profile.std.UserProfileDetailsActivity;
import com.lorrevex.aisteps.ui.profile.std.UserProfileEditActivity;

import backend.Backend;
import backend.ProfileRoutes;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CommonUtils;

/** The user's own profiles: the standard one viewed and edited, the phone number changed, the pro one. */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {

    private Backend backend;
    private Map<String, String> ann;

    @Before
    public void setUp() throws Exception {
        // Spinners report a selection once laid out, with the selected row's view, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        backend = Backend.start(0);
        ann = backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        backend.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static EditText edit(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /** Text as the keyboard enters it, so the field's error goes as on a device. */
    private static void type(EditText field, String text) {
        field.getText().replace(0, field.length(), text);
    }

    private static void select(Spinner spinner, String label) {
        ArrayAdapter<?> adapter = (ArrayAdapter<?>) spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(adapter.getItem(i))) {
                spinner.setSelection(i);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** What the profile details' "edit" menu starts. */
    private static Intent editMenu(UserProfileDetailsActivity details) {
        Menu menu = shadowOf(details).getOptionsMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Intent edit = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(UserProfileEditActivity.class.getName(), edit.getComponent().getClassName());
        return edit;
    }

    private static String latestDialogMessage() {
        android.app.Dialog dialog = ShadowAlertDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static DatePickerDialog datePicker(UserProfileEditActivity edit) throws Exception {
        Field field = UserProfileEditActivity.class.getDeclaredField("datePickerDialog");
        field.setAccessible(true);
        return (DatePickerDialog) field.get(edit);
    }

    @Test
    public void profileEditIsSavedAndShownAgainAfterReload() throws Exception {
        SignedIn.login("ann@mail.example", "secret1");
        SignedIn.main();
        UserProfileDetailsActivity details = Robolectric.buildActivity(UserProfileDetailsActivity.class).setup().get();
        TestSupport.idleUntil(() -> text(details, R.id.contact_details_following_count).length() > 0);
        assertEquals("Ann Lee", text(details, R.id.contact_details_name));

        Intent editIntent = editMenu(details);
        UserProfileEditActivity edit = Robolectric.buildActivity(UserProfileEditActivity.class, editIntent).setup().get();
        type(edit(edit, R.id.userprof_contact_firstname_et), "Anna");
        type(edit(edit, R.id.userprof_display_name), "Anna L");
        CommonUtils.getDatePicker(datePicker(edit)).updateDate(1990, 2, 7);
        select((Spinner) edit.findViewById(R.id.userprof_gender_spinner), edit.getString(R.string.female));
        select((Spinner) edit.findViewById(R.id.userprof_country_spinner), "United Kingdom");
        edit.validateClick(null);
        TestSupport.idleUntil(edit::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(details).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Anna L", text(details, R.id.contact_details_name));
        assertEquals("07/03/1990", text(details, R.id.contact_info_birthday));

        UserProfileDetailsActivity reloaded = Robolectric.buildActivity(UserProfileDetailsActivity.class).setup().get();
        assertEquals("Anna L", text(reloaded, R.id.contact_details_name));
        assertEquals(edit.getString(R.string.female), text(reloaded, R.id.contact_info_gender));
        assertEquals("United Kingdom", text(reloaded, R.id.contact_info_location));
        assertEquals("Anna", ann.get("name"));
        assertEquals("GB", ann.get("country"));
    }

    @Test
    public void editRefusesMissingNameAndCountry() throws Exception {
        SignedIn.login("ann@mail.example", "secret1");
        SignedIn.main();
        UserProfileEditActivity edit = Robolectric.buildActivity(UserProfileEditActivity.class).setup().get();

        type(edit(edit, R.id.userprof_contact_firstname_et), "");
        edit.validateClick(null);
        assertEquals(edit.getString(R.string.reg_fill_required_message), ShadowToast.getTextOfLatestToast());
        type(edit(edit, R.id.userprof_contact_firstname_et), "Ann");
        edit.validateClick(null);
        assertEquals(edit.getString(R.string.select_your_country), ShadowToast.getTextOfLatestToast());

        assertFalse(edit.isFinishing());
        assertEquals("Ann", ann.get("name"));
    }

    /** The phone change screens build their views in code: an edit field, then a button. */
    private static View child(Activity activity, Class<? extends View> type) {
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        for (int i = 0; i < form.getChildCount(); i++) {
            if (type.isInstance(form.getChildAt(i))) {
                return form.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void newPhoneNumberIsVerifiedThenSaved() throws Exception {
        ann.put("country", "GB");
        SignedIn.login("ann@mail.example", "secret1");
        SignedIn.main();
        UserProfileEditActivity edit = Robolectric.buildActivity(UserProfileEditActivity.class).setup().get();

        edit.findViewById(R.id.userprof_change_num).performClick();
        ShadowActivity.IntentForResult change = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(3, change.requestCode);
        Activity phoneChange = Robolectric.buildActivity(PhoneChangeActivity.class, change.intent).setup().get();
        ((EditText) child(phoneChange, EditText.class)).setText("+447700900123");
        child(phoneChange, Button.class).performClick();
        TestSupport.idleUntil(phoneChange::isFinishing);

        Intent verify = shadowOf(phoneChange).getNextStartedActivity();
        assertEquals("+447700900123", verify.getStringExtra(PhoneVerificationActivity.mobileNumberExtra));
        Activity verification = Robolectric.buildActivity(PhoneVerificationActivity.class, verify).setup().get();
        assertTrue(((TextView) child(verification, TextView.class)).getText().toString().contains("+447700900123"));
        ((EditText) child(verification, EditText.class)).setText("0000");
        child(verification, Button.class).performClick();
        String invalid = verification.getString(R.string.verification_code_invalid);
        TestSupport.idleUntil(() -> invalid.equals(latestDialogMessage()));
        assertEquals(invalid, latestDialogMessage());
        assertFalse(verification.isFinishing());
        ((EditText) child(verification, EditText.class)).setText(backend.sentCodes.get("+447700900123").get("mobile_code"));
        child(verification, Button.class).performClick();
        TestSupport.idleUntil(verification::isFinishing);

        shadowOf(edit).receiveResult(change.intent, shadowOf(verification).getResultCode(), shadowOf(verification).getResultIntent());
        assertEquals("+447700900123", edit(edit, R.id.userprof_mobile_et).getText().toString());
        edit.validateClick(null);
        TestSupport.idleUntil(edit::isFinishing);
        assertEquals("+447700900123", ann.get("mobile"));
    }

    @Test
    public void ownProProfileShowsTheProName() throws Exception {
        ann.put("display_pro", "Dr Ann");
        ann.put("occupation", "Doctor");
        ProfileRoutes.confirmPro(backend, ann.get("user"));
        SignedIn.login("ann@mail.example", "secret1");
        MainActivity main = SignedIn.main();
        main.findViewById(R.id.enabled_pro_switch).performClick();

        main.findViewById(R.id.user_profile_linear_layout).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProProfileActivity.class.getName(), started.getComponent().getClassName());
        Activity pro = Robolectric.buildActivity(UserProProfileActivity.class, started).setup().get();
        TestSupport.idleUntil(() -> text(pro, R.id.professional_user_profile_name).length() > 0);

        assertEquals("Dr Ann", text(pro, R.id.professional_user_profile_name));
        assertEquals("Doctor", text(pro, R.id.professional_user_profile_occupation));
        assertEquals("0 " + pro.getString(R.string.followers), text(pro, R.id.professional_user_profile_followers));
    }
}

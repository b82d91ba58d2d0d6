package com.lorrevex.aisteps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.activity.ProAccountCreationActivity;

import backend.Backend;
import backend.ProfileRoutes;

import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CommonUtils;
import unnamed.ProEditScreenTwoFragment;
import unnamed.ProfileRegistrationFragment;

/** Creating the pro account with the two-page wizard, and editing it afterwards. */
@RunWith(RobolectricTestRunner.class)
public class ProAccountTest {

    private Backend backend;
    private Map<String, String> ann;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        ann = backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        backend.stop();
    }

    private static ProAccountCreationActivity wizard(Intent intent) throws InterruptedException {
        ProAccountCreationActivity wizard = Robolectric.buildActivity(ProAccountCreationActivity.class, intent).setup().get();
        ProfileRegistrationFragment personal = (ProfileRegistrationFragment) wizard.fragments[0];
        ProEditScreenTwoFragment vendor = (ProEditScreenTwoFragment) wizard.fragments[1];
        TestSupport.idleUntil(() -> personal.pendingRequests == 0 && !vendor.freeSecValues.isEmpty());
        return wizard;
    }

    /** The personal page as the user fills it: birth date, occupation, years of experience. */
    private static void fillPersonalPage(ProfileRegistrationFragment personal) {
        personal.displayNameEdit.setText("Dr Ann");
        CommonUtils.getDatePicker(personal.datePickerDialog).updateDate(1980, 4, 12);
        personal.occupationSpinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        personal.expYearsEdit.setText("12");
        personal.expDescEdit.setText("Family medicine");
    }

    @Test
    public void wizardCreatesADraftProAccountAndRefusesTooHighPrices() throws Exception {
        SignedIn.login("ann@mail.example", "secret1");
        SignedIn.main();
        ProAccountCreationActivity wizard = wizard(new Intent());
        View next = wizard.findViewById(R.id.pager);
        fillPersonalPage((ProfileRegistrationFragment) wizard.fragments[0]);

        wizard.nextScreen(next);
        assertEquals(1, wizard.viewPager.getCurrentItem());
        ProEditScreenTwoFragment vendor = (ProEditScreenTwoFragment) wizard.fragments[1];
        vendor.voiceVideoCb.setChecked(true);
        vendor.voiceVideoPriceEt.setText("45");
        vendor.chatCb.setChecked(true);
        wizard.nextScreen(next);
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(wizard.getString(R.string.call_price_limit_message), ShadowToast.getTextOfLatestToast());

        vendor.voiceVideoPriceEt.setText("12.5");
        wizard.nextScreen(next);
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(wizard.isFinishing());
        assertEquals("draft", ann.get("status"));
        assertEquals("Dr Ann", ann.get("display_pro"));
        assertEquals("12/05/1980", ann.get("dateofbirth"));
        assertEquals("12.5", ann.get("voiceprice"));
        assertEquals("1", ann.get("chat"));
        assertEquals("draft", TestSupport.inject(com.lorrevex.aisteps.user.UserService.class).currentAccount.status);
    }

    @Test
    public void personalPageStopsAtTheFirstMissingValue() throws Exception {
        SignedIn.login("ann@mail.example", "secret1");
        SignedIn.main();
        ProAccountCreationActivity wizard = wizard(new Intent());
        ProfileRegistrationFragment personal = (ProfileRegistrationFragment) wizard.fragments[0];
        View next = wizard.findViewById(R.id.pager);

        wizard.nextScreen(next);
        assertEquals("Date of birth is mandatory", ShadowToast.getTextOfLatestToast());
        CommonUtils.getDatePicker(personal.datePickerDialog).updateDate(1980, 4, 12);
        wizard.nextScreen(next);
        assertEquals("Select your Occupation", ShadowToast.getTextOfLatestToast());
        personal.occupationSpinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        personal.expYearsEdit.setText("51");
        wizard.nextScreen(next);
        assertEquals("Experience years should be between 0 and 50", ShadowToast.getTextOfLatestToast());

        assertEquals(0, wizard.viewPager.getCurrentItem());
        assertEquals(null, ann.get("status"));
    }

    @Test
    public void editModeShowsTheSavedProProfile() throws Exception {
        ann.put("display_pro", "Dr Ann");
        ann.put("occupation_pk", "1");
        ann.put("occupation", "Doctor");
        ann.put("exp_years", "12");
        ann.put("voice", "1");
        ann.put("voiceprice", "12.5");
        ann.put("pro_free_sec", "300");
        ProfileRoutes.confirmPro(backend, ann.get("user"));
        SignedIn.login("ann@mail.example", "secret1");
        SignedIn.main();
        // Free minutes read the same in a zone half an hour off the hour.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));

        ProAccountCreationActivity wizard = wizard(new Intent().addCategory("update"));
        ProfileRegistrationFragment personal = (ProfileRegistrationFragment) wizard.fragments[0];
        ProEditScreenTwoFragment vendor = (ProEditScreenTwoFragment) wizard.fragments[1];

        assertEquals(wizard.getString(R.string.pro_profile_edit), wizard.getActionBar().getTitle());
        assertEquals("12", personal.expYearsEdit.getText().toString());
        assertEquals("Doctor", personal.occupationSpinner.getSelectedItem().toString());
        assertTrue(vendor.voiceVideoCb.isChecked());
        assertEquals("12.5", vendor.voiceVideoPriceEt.getText().toString());
        assertEquals("05:00 " + wizard.getString(R.string.minutes), vendor.freeMinEt.getText().toString());
    }
}

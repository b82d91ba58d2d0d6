package com.lorrevex.aisteps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.activity.ProAccountCreationActivity;
import com.lorrevex.aisteps.ui.widgets.SwitchView;
import com.lorrevex.aisteps.user.UserService;

import backend.Backend;
import backend.ProfileRoutes;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drawer's switch between the standard and the pro account, in each state of the pro account. */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest {

    private Backend backend;
    private Map<String, String> ann;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        ann = backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
        ann.put("display_pro", "Dr Ann");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static SwitchView proSwitch(MainActivity main) {
        return (SwitchView) main.findViewById(R.id.enabled_pro_switch);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void userWithoutProAccountIsOfferedToCreateOne() throws Exception {
        SignedIn.login("ann@mail.example", "secret1");
        MainActivity main = SignedIn.main();

        proSwitch(main).performClick();

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.msg_proff_account), message(offer));
        assertFalse(proSwitch(main).isChecked());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProAccountCreationActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void draftAccountStaysStandardUntilLiveSupportConfirmsIt() throws Exception {
        ann.put("status", "draft");
        UserService userService = SignedIn.login("ann@mail.example", "secret1");
        MainActivity main = SignedIn.main();

        proSwitch(main).performClick();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.pro_not_confirmed), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(proSwitch(main).isChecked());
        assertTrue(proSwitch(main).isEnabled());
        assertFalse(userService.isProSelected());

        ProfileRoutes.confirmPro(backend, ann.get("user"));
        proSwitch(main).performClick();
        TestSupport.idleUntil(() -> main.pagerAdapter.getCount() == 3);

        assertTrue(userService.isProSelected());
        assertEquals("pro" + ann.get("user"), userService.getSipId());
        assertEquals(3, main.pagerAdapter.getCount());
        assertEquals("Dr Ann", ((TextView) main.findViewById(R.id.left_panel_profile_username)).getText().toString());
    }

    @Test
    public void proAccountSwitchesToProAndBack() throws Exception {
        ProfileRoutes.confirmPro(backend, ann.get("user"));
        UserService userService = SignedIn.login("ann@mail.example", "secret1");
        MainActivity main = SignedIn.main();
        assertEquals(5, main.pagerAdapter.getCount());

        proSwitch(main).performClick();
        assertTrue(userService.isProSelected());
        TestSupport.idleUntil(() -> main.pagerAdapter.getCount() == 3);
        assertEquals(3, main.pagerAdapter.getCount());
        assertFalse(proSwitch(main).isEnabled());

        // The SIP layer announces the new registration, which frees the switch again.
        main.sendBroadcast(new Intent(NavigationDrawerFragment.ENABLE_SWITCHER_ACTION));
        TestSupport.idleUntil(() -> proSwitch(main).isEnabled());
        proSwitch(main).performClick();

        assertFalse(userService.isProSelected());
        TestSupport.idleUntil(() -> main.pagerAdapter.getCount() == 5);
        assertEquals(5, main.pagerAdapter.getCount());
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.left_panel_profile_username)).getText().toString());
    }

    @Test
    public void failedStatusCheckLeavesTheSwitchOffAndUsable() throws Exception {
        ann.put("status", "draft");
        UserService userService = SignedIn.login("ann@mail.example", "secret1");
        MainActivity main = SignedIn.main();
        backend.stop();

        proSwitch(main).performClick();
        assertFalse(proSwitch(main).isEnabled());
        TestSupport.idleUntil(() -> proSwitch(main).isEnabled());

        assertFalse(proSwitch(main).isChecked());
        assertFalse(userService.isProSelected());
    }
}

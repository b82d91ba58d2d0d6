package com.lorrevex.aisteps.ui.contacts;

import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.account;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.core.service.GoOfflineIntentService;
import com.lorrevex.aisteps.enums.PresenceState;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J38: setting one's own presence in the navigation drawer of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UserStatusWidgetTest {

    private Backend backend;
    private Map<String, String> ann;
    private MainActivity activity;
    private View statusWidget;
    private UserService userService;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        ann = account(backend, "Ann");
        login(ann);
        userService = TestSupport.inject(UserService.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        statusWidget = activity.findViewById(R.id.user_status_layout_new);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void choosingAwaySendsAwayAndEnablesRowsAgain() throws Exception {
        assertEquals(PresenceState.ONLINE, userService.getPresenceState());
        statusWidget.findViewById(R.id.user_status_away).performClick();
        assertFalse(statusWidget.isEnabled());
        TestSupport.idleUntil(statusWidget::isEnabled);

        assertEquals("2", ann.get("status_std"));
        assertEquals(PresenceState.AWAY, userService.getPresenceState());
        assertTrue(statusWidget.findViewById(R.id.user_status_online).isEnabled());
    }

    @Test
    public void goingOfflineSendsOfflineStopsSipAndWaitsForIt() throws Exception {
        statusWidget.findViewById(R.id.user_status_offline).performClick();
        TestSupport.idleUntil(() -> PresenceState.OFFLINE.equals(userService.getPresenceState()));

        assertEquals("0", ann.get("status_std"));
        List<String> services = new ArrayList<>();
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            services.add(String.valueOf(s.getComponent()));
        }
        assertTrue(services.toString(), services.contains(new ComponentName(activity, GoOfflineIntentService.class).toString()));
        // The rows stay disabled until the SIP stack reports it has unregistered.
        assertFalse(statusWidget.isEnabled());
        activity.sendBroadcast(new Intent("ACTION_UNREGISTRATION_FINISHED"));
        TestSupport.idleUntil(statusWidget::isEnabled);
        assertTrue(statusWidget.isEnabled());
    }
}

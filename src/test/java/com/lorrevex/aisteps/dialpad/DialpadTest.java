package com.lorrevex.aisteps.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.recents.MainScreen;
import com.lorrevex.aisteps.recents.RecentCallEvent;
import com.lorrevex.aisteps.sip.AppServices;
import com.lorrevex.aisteps.sip.api.communication.call.CallMode;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;

import java.util.Map;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.SipServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActiveCall;
import unnamed.CallSessionRegistry;
import unnamed.DialpadFragment;

/** The dialpad tab: a typed number is called, a number without country code is refused, recents prefill it. */
@RunWith(RobolectricTestRunner.class)
public class DialpadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppServices services = new AppServices();
    private Backend backend;
    private Map<String, String> ann;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        SipServer.get().reset();
        backend = Backend.start(0);
        ann = backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
    }

    @After
    public void tearDown() {
        // Paused, its polls stop (the contacts tab's presence); kept, answers still on the way find it.
        if (main != null) {
            main.pause();
        }
        services.destroyAll();
        backend.stop();
        SipServer.get().reset();
    }

    private DialpadFragment openDialpad() throws InterruptedException {
        main = MainScreen.logIn(services, "ann@mail.example", "secret1", ann.get("sipstd"));
        MainActivity activity = main.get();
        activity.getActionBar().getTabAt(activity.pagerAdapter.dialpadIndex).select();
        return (DialpadFragment) activity.pagerAdapter.getItem(activity.pagerAdapter.dialpadIndex);
    }

    /** Taps the keys: digits, and "+" as the long press on 0 that gives it. */
    private static void type(DialpadFragment dialpad, String number) {
        int[] keys = {R.id.dialpad_number0, R.id.dialpad_number1, R.id.dialpad_number2, R.id.dialpad_number3,
                R.id.dialpad_number4, R.id.dialpad_number5, R.id.dialpad_number6, R.id.dialpad_number7,
                R.id.dialpad_number8, R.id.dialpad_number9};
        for (char c : number.toCharArray()) {
            if (c == '+') {
                dialpad.getView().findViewById(R.id.dialpad_number0).performLongClick();
            } else {
                dialpad.getView().findViewById(keys[c - '0']).performClick();
            }
        }
    }

    @Test
    public void aNumberTypedOnTheDialpadIsCalled() throws Exception {
        DialpadFragment dialpad = openDialpad();

        type(dialpad, "+4930123");
        dialpad.getView().findViewById(R.id.dialpad_number_call).performClick();

        assertEquals("+4930123", dialpad.phoneNumberField.getText().toString());
        Intent calling = MainScreen.started(CallingActivity.class);
        assertEquals("+4930123", calling.getStringExtra("EXTRA_REMOTE_SIP_ID"));
        // The call screen places the call of this session.
        ActiveCall session = TestSupport.inject(CallSessionRegistry.class).getSession("+4930123");
        assertNotNull(session);
        assertEquals(CallMode.OUTGOING, session.getCallMode());
    }

    @Test
    public void aNumberWithoutCountryCodeIsNotCalled() throws Exception {
        DialpadFragment dialpad = openDialpad();

        type(dialpad, "030123");
        dialpad.getView().findViewById(R.id.dialpad_number_call).performClick();

        assertNull(MainScreen.started(CallingActivity.class));
        assertEquals(app.getString(R.string.msg_please_enter_country_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCallToANumberInRecentsFillsTheDialpad() throws Exception {
        // Ann once called a number from her other device.
        SipServer.RemoteAccount annTablet = new SipServer.RemoteAccount(ann.get("sipstd"));
        annTablet.register();
        SipServer.Call call = annTablet.call("sip:+4930123@vod.example", false);
        TestSupport.idleUntil(call::isEnded);
        annTablet.unregister();
        DialpadFragment dialpad = openDialpad();
        MainActivity activity = main.get();
        activity.getActionBar().getTabAt(activity.pagerAdapter.recentIndex).select();
        services.runUntil(() -> MainScreen.recentsList(activity, RecentCallEvent.class) != null);

        MainScreen.tapRow(activity, RecentCallEvent.class, 0);
        services.settle();

        assertEquals(activity.pagerAdapter.dialpadIndex, activity.getActionBar().getSelectedNavigationIndex());
        assertEquals("+4930123", dialpad.phoneNumberField.getText().toString());
        assertEquals(View.VISIBLE, dialpad.getView().getVisibility());
    }
}

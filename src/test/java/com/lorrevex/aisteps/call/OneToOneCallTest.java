package com.lorrevex.aisteps.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import roboguice.activity.RoboFragmentActivity;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.recents.RecentCallEvent;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.sip.api.communication.call.CallSession;
import com.lorrevex.aisteps.sip.api.communication.call.SipCallMaker;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.SipServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import unnamed.ActiveCallFragment;
import unnamed.CallEndedFragment;
import unnamed.DialpadFragment;
import unnamed.SimpleCallFragment;

/** One-to-one calls: placed from the dialpad, received, declined, missed, unanswered, refused. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneCallTest {
    private CallFixture fx;
    private SipServer.RemoteAccount bob;

    @Before
    public void setUp() throws Exception {
        fx = CallFixture.registered();
        bob = new SipServer.RemoteAccount(fx.backend.addAccount("bob@mail.example", "pw1234", "Bob", "Ray", "+449999").get("sipstd"));
        bob.register();
    }

    @After
    public void tearDown() {
        fx.close();
    }

    private Fragment shown(ActivityController<CallingActivity> screen) {
        return screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private List<RecentCallEvent> history() throws Exception {
        return TestSupport.inject(RecentsService.class).dbHelper.getRecentCallDao().findRecentCallEvents();
    }

    private int lastEvent(SipServer.RemoteAccount party) {
        return party.events.isEmpty() ? 0 : party.events.get(party.events.size() - 1)[1];
    }

    @Test
    public void dialpadCallRingsIsAnsweredAndEndsIntoHistory() throws Exception {
        SipServer.RemoteAccount phone = new SipServer.RemoteAccount("+442079460000");
        phone.register();
        RoboFragmentActivity host = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get();
        DialpadFragment dialpad = new DialpadFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dialpad).commitNow();
        dialpad.phoneNumberField.setText("+44 20 7946 0000");
        host.findViewById(R.id.dialpad_number_call).performClick();

        ActivityController<CallingActivity> screen = fx.nextCallingScreen();
        fx.awaitUntil(() -> phone.lastCall() != null);
        assertNotNull("the other party rings", phone.lastCall());
        assertTrue(shown(screen) instanceof CallEndedFragment);
        assertEquals("+442079460000", ((TextView) screen.get().findViewById(R.id.calling_contact_name)).getText().toString());
        assertNotNull("the call keeps its service in the foreground", shadowOf(fx.callService).getLastForegroundNotification());

        phone.answer(phone.lastCall());
        fx.settle();
        assertTrue(shown(screen) instanceof ActiveCallFragment);
        assertFalse(((AudioManager) fx.app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        screen.get().onClickEndCall(null);
        fx.settle();
        assertEquals(SipServer.ENDED, lastEvent(phone));
        assertTrue(screen.get().isFinishing());
        RecentCallEvent call = history().get(0);
        assertEquals("+442079460000", call.getSipId());
        assertFalse(call.isIncoming());
        assertTrue(call.isSuccessful());
        assertEquals(phone.lastCall().callIdHeader, call.getSipCallId());
    }

    @Test
    public void incomingCallIsAnsweredAndEndsWhenCallerHangsUp() throws Exception {
        bob.call(fx.sipId(), false);
        fx.settle();
        ActivityController<CallingActivity> screen = fx.nextCallingScreen();
        assertTrue(shown(screen) instanceof SimpleCallFragment);
        TextView name = (TextView) screen.get().findViewById(R.id.calling_contact_name);
        TestSupport.idleUntil(() -> "Bob Ray".equals(name.getText().toString()));
        assertEquals("the contact found by its SIP id", "Bob Ray", name.getText().toString());

        screen.get().findViewById(R.id.calling_answer_button).performClick();
        fx.settle();
        assertEquals(SipServer.ANSWERED, lastEvent(bob));
        assertTrue(shown(screen) instanceof ActiveCallFragment);

        bob.hangup(bob.lastCall());
        fx.settle();
        assertTrue(screen.get().isFinishing());
        RecentCallEvent call = history().get(0);
        assertTrue(call.isIncoming());
        assertTrue(call.isSuccessful());
    }

    @Test
    public void declinedCallIsRefusedToCallerAndCallerHangingUpFirstIsMissed() throws Exception {
        bob.call(fx.sipId(), false);
        fx.settle();
        ActivityController<CallingActivity> declined = fx.nextCallingScreen();
        declined.get().findViewById(R.id.calling_decline_button).performClick();
        fx.settle();
        assertEquals(603, bob.events.get(bob.events.size() - 1)[2]);
        assertTrue(declined.get().isFinishing());

        bob.call(fx.sipId(), false);
        fx.settle();
        ActivityController<CallingActivity> missed = fx.nextCallingScreen();
        bob.hangup(bob.lastCall());
        fx.settle();
        assertTrue(missed.get().isFinishing());
        NotificationManager notifications = (NotificationManager) fx.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(19833895));
        assertEquals(2, history().size());
        assertFalse(history().get(0).isSuccessful());
    }

    @Test
    public void unansweredCallEndsAtTimeout() throws Exception {
        TestSupport.inject(SipCallMaker.class).makeOutgoingAudioCallWithAvatar(bob.user, "Bob", null);
        ActivityController<CallingActivity> screen = fx.nextCallingScreen();
        CallSession session = (CallSession) screen.get().isSipIdNumeric();
        assertNotNull("ringing starts the 30 s timeout", session.outgoingCallTimeoutTask);

        session.outgoingCallTimeoutTask.run();
        fx.settle();
        assertEquals(487, bob.events.get(bob.events.size() - 1)[2]);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void busyCalleeClosesScreenAndCallWithoutCreditOpensNoCreditDialog() throws Exception {
        bob.answerInvitesWith = 486;
        TestSupport.inject(SipCallMaker.class).makeOutgoingAudioCallWithAvatar(bob.user, "Bob", null);
        ActivityController<CallingActivity> busy = fx.nextCallingScreen();
        assertTrue(busy.get().isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SipServer.get().setCredit(fx.sipId(), false);
        TestSupport.inject(SipCallMaker.class).makeOutgoingAudioCallWithAvatar(bob.user, "Bob", null);
        ActivityController<CallingActivity> refused = fx.nextCallingScreen();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(fx.app.getString(R.string.alert_no_credit), shadowOf(dialog).getMessage().toString());
    }
}

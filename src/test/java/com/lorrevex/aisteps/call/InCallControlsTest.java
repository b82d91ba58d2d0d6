package com.lorrevex.aisteps.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.support.v4.app.Fragment;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.sip.api.communication.call.SipCallMaker;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.SipServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import unnamed.ActiveCallFragment;
import unnamed.HoldCallFragment;
import unnamed.InCallFragment;

/** The controls of a running call: mute, hold and resume, a second call, the video windows. */
@RunWith(RobolectricTestRunner.class)
public class InCallControlsTest {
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

    private static Fragment shown(ActivityController<CallingActivity> screen) {
        return screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static int lastEvent(SipServer.RemoteAccount party) {
        return party.events.get(party.events.size() - 1)[1];
    }

    /** Bob calls and the user answers on the calling screen. */
    private ActivityController<CallingActivity> answeredCallFrom(SipServer.RemoteAccount caller) throws Exception {
        caller.call(fx.sipId(), false);
        fx.settle();
        ActivityController<CallingActivity> screen = fx.nextCallingScreen();
        screen.get().findViewById(R.id.calling_answer_button).performClick();
        fx.settle();
        return screen;
    }

    @Test
    public void muteThenHoldAndResume() throws Exception {
        ActivityController<CallingActivity> screen = answeredCallFrom(bob);

        screen.get().findViewById(R.id.calling_action_mic).performClick();
        fx.settle();
        assertTrue(fx.sip().getCurrentMediaState().microphoneMuted);
        assertEquals(android.R.drawable.stat_notify_call_mute,
                shadowOf(fx.callService).getLastForegroundNotification().getSmallIcon().getResId());
        screen.get().findViewById(R.id.calling_action_mic).performClick();
        fx.settle();
        assertFalse(fx.sip().getCurrentMediaState().microphoneMuted);

        screen.get().findViewById(R.id.call_action_hold).performClick();
        fx.settle();
        assertEquals(SipServer.HELD, lastEvent(bob));
        assertTrue(shown(screen) instanceof HoldCallFragment);

        screen.get().findViewById(R.id.call_action_hold).performClick();
        fx.settle();
        assertEquals(SipServer.RESUMED, lastEvent(bob));
        assertTrue(shown(screen) instanceof ActiveCallFragment);
    }

    @Test
    public void secondCallHoldsTheFirstUntilItEnds() throws Exception {
        TestSupport.inject(SipCallMaker.class).makeOutgoingAudioCallWithAvatar(bob.user, "Bob Ray", null);
        ActivityController<CallingActivity> first = fx.nextCallingScreen();
        bob.answer(bob.lastCall());
        fx.settle();
        PowerManager.WakeLock firstCallsLock = ShadowPowerManager.getLatestWakeLock();
        SipServer.RemoteAccount carol = new SipServer.RemoteAccount("std3000");
        carol.register();
        carol.call(fx.sipId(), false);
        fx.settle();
        // The calling screen is single-top: the new call reaches the open one, which restarts.
        Intent newCall = shadowOf(fx.app).getNextStartedActivity();
        first.newIntent(newCall);
        ActivityController<CallingActivity> second = fx.nextCallingScreen();
        assertEquals(carol.user, second.get().getRemoteSipId());
        assertTrue(second.get().isSecondCall());

        second.get().findViewById(R.id.calling_answer_button).performClick();
        fx.settle();
        assertEquals(SipServer.ANSWERED, lastEvent(carol));
        assertEquals("the first call waits on hold", SipServer.HELD, lastEvent(bob));
        assertFalse("the first call's wake lock is let go", firstCallsLock.isHeld());

        carol.hangup(carol.lastCall());
        fx.settle();
        assertEquals(SipServer.RESUMED, lastEvent(bob));
        ActivityController<CallingActivity> back = fx.nextCallingScreen();
        assertEquals(bob.user, back.get().getRemoteSipId());
        assertTrue(shown(back) instanceof ActiveCallFragment);
        assertEquals("the first call is taken up again, not dialled again", 1, bob.calls.size());
    }

    @Test
    public void videoCallShowsBothVideoWindowsOnSpeaker() throws Exception {
        TestSupport.inject(SipCallMaker.class).makeOutgoingCallWithAvatar(bob.user, "Bob Ray", null);
        ActivityController<CallingActivity> screen = fx.nextCallingScreen();
        assertTrue("the INVITE offers video", bob.lastCall().video);
        bob.answer(bob.lastCall());
        fx.settle();

        InCallFragment call = (InCallFragment) shown(screen);
        assertNotNull(call.remoteVideoView);
        assertSame(screen.get().findViewById(R.id.view_call_incall_video_FrameLayout_remote_video),
                call.remoteVideoView.getParent());
        assertNotNull("the stack shows the remote video in that window", fx.stack.getVideoWindowSize());
        assertTrue(((AudioManager) fx.app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
    }
}

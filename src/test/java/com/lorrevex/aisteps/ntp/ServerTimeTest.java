package com.lorrevex.aisteps.ntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.chat.ChatMessageService;
import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.core.LoginService$1;
import com.lorrevex.aisteps.recents.RecentCallEvent;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.ui.communication.chat.activity.ChatActivity;
import com.lorrevex.aisteps.user.UserService;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.SipServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The time sync against the time servers' stand-in, its failure, and the offset where the app applies it (recents, chat history). */
@RunWith(RobolectricTestRunner.class)
public class ServerTimeTest {
    private static final long HOUR = 3600000L;
    private Backend backend;
    private Map<String, String> ann;
    private ServerTimeService serverTimeService;

    @Before
    public void setUp() throws Exception {
        SipServer.get().reset();
        backend = Backend.start(0);
        ann = backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
        serverTimeService = TestSupport.inject(ServerTimeService.class);
        // As if an earlier sync had found the server an hour ahead.
        serverTimeService.serverTimeDifference = HOUR;
    }

    @After
    public void tearDown() {
        backend.stop();
        SipServer.get().reset();
    }

    private void logIn() throws InterruptedException {
        LoginService loginService = TestSupport.inject(LoginService.class);
        loginService.webService.loginWithEmail("ann@mail.example", "secret1", new LoginService$1(loginService), e -> { });
        TestSupport.idleUntil(TestSupport.inject(UserService.class)::isLoggedIn);
    }

    @Test
    public void theSyncAtLoginTakesTheOffsetFromTheTimeServerTheSettingPointsAt() throws Exception {
        logIn();
        TestSupport.idleUntil(() -> serverTimeService.serverTimeDifference != HOUR);

        // The stand-in tells this machine's clock, so the app's clock is found in step with it.
        assertTrue(String.valueOf(serverTimeService.serverTimeDifference), Math.abs(serverTimeService.serverTimeDifference) < 2000L);
    }

    @Test
    public void whenNoTimeServerAnswersTheLastOffsetStays() throws Exception {
        // Names that no host answers for: each lookup fails at once.
        String[] servers = ServerTimeService.ntpServers.clone();
        for (int i = 0; i < servers.length; i++) {
            ServerTimeService.ntpServers[i] = "time" + i + ".invalid";
        }
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        try {
            serverTimeService.syncServerTime();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread)) {
                    thread.join(10000L);
                }
            }
        } finally {
            System.arraycopy(servers, 0, ServerTimeService.ntpServers, 0, servers.length);
        }

        assertEquals(HOUR, serverTimeService.serverTimeDifference);
    }

    @Test
    public void recentCallsAreStoredInServerTimeAndListedInLocalTime() throws Exception {
        SipServer.RemoteAccount bob = new SipServer.RemoteAccount(backend.addAccount("bob@mail.example", "secret2",
                "Bob", "Ray", "+449876543").get("sipstd"));
        bob.register();
        logIn();
        TestSupport.idleUntil(() -> serverTimeService.serverTimeDifference != HOUR);
        serverTimeService.serverTimeDifference = HOUR;
        // A call that Ann's other device rang for.
        new SipServer.RemoteAccount(ann.get("sipstd")).register();
        SipServer.Call call = bob.call(ann.get("sipstd"), false);
        TestSupport.idleUntil(() -> !bob.events.isEmpty());
        bob.hangup(call);
        TestSupport.idleUntil(call::isEnded);

        RecentsService recentsService = TestSupport.inject(RecentsService.class);
        boolean[] done = new boolean[1];
        recentsService.pullRecentCallsFromServer(() -> done[0] = true);
        TestSupport.idleUntil(() -> done[0]);

        long callTime = call.time / 1000L * 1000L;
        RecentCallEvent stored = recentsService.dbHelper.getRecentCallDao().queryForAll().get(0);
        assertEquals(callTime + HOUR, stored.getStartTime().getTime());
        RecentCallEvent listed = recentsService.dbHelper.getRecentCallDao().findRecentCallEvents().get(0);
        assertEquals(callTime, listed.getStartTime().getTime());
    }

    @Test
    public void withTheServerBehindPullingDownAChatStillFetchesItsOlderHistory() throws Exception {
        SipServer.RemoteAccount bob = new SipServer.RemoteAccount(backend.addAccount("bob@mail.example", "secret2",
                "Bob", "Ray", "+449876543").get("sipstd"));
        // Five days ago Bob wrote to Ann, whose other device was online.
        SipServer.RemoteAccount annTablet = new SipServer.RemoteAccount(ann.get("sipstd"));
        annTablet.register();
        SipServer.get().messages().shiftClock(-TimeUnit.DAYS.toMillis(5));
        assertEquals(200, bob.sendMessage(ann.get("sipstd"), "text/plain", "Five days ago"));
        SipServer.get().messages().shiftClock(0);
        annTablet.unregister();
        logIn();
        TestSupport.idleUntil(() -> serverTimeService.serverTimeDifference != HOUR);
        serverTimeService.serverTimeDifference = -HOUR;
        // Ann's answer today, stored as sending keeps it.
        ChatMessageService chats = TestSupport.inject(ChatMessageService.class);
        chats.saveMessage(chats.createOutgoingMessage(bob.user, UUID.randomUUID().toString(), "Today"));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("EXTRA_REMOTE_SIP_ID", bob.user);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        TestSupport.idleUntil(() -> chat.get().getChatFragment().getMessageAdapter().getCount() == 1);
        chat.get().getChatFragment().onRefresh();
        TestSupport.idleUntil(() -> chat.get().getChatFragment().getMessageAdapter().getCount() == 2);

        assertEquals(2, chat.get().getChatFragment().getMessageAdapter().getCount());
        chat.pause().stop().destroy();
    }
}

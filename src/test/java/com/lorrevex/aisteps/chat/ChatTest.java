package com.lorrevex.aisteps.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrevex.aisteps.AiStepsApplication;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.db.dao.recents.RecentChatDAO;
import com.lorrevex.aisteps.db.dao.UndeliveredMessageDAO;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.db.entity.messages.SipHeader;
import com.lorrevex.aisteps.db.entity.messages.UndeliveredMessage;
import com.lorrevex.aisteps.db.helper.UndeliveredMessageDbHelper;
import com.lorrevex.aisteps.recents.RecentChatEvent;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.rest.LoginRegisterWebService;
import com.lorrevex.aisteps.rest.entity.LoginResponse;
import com.lorrevex.aisteps.sip.impl.pjsip.service.PjsipRegisterSipIntentService;
import com.lorrevex.aisteps.ui.communication.chat.activity.ChatActivity;
import com.lorrevex.aisteps.user.UserService;
import com.tlccomsip.service.SipService;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.ChatMessageAdapter;

/**
 * Chat through the app's own screens and services: Ann is logged in by the app's login, her SIP
 * stack (the stand-in service) registers her through the app's register service, and Bob is
 * another account at the in-JVM SIP server. History and deletion go to the backend stand-in,
 * whose history.php answers from the messages that went through the SIP server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private Backend backend;
    private SipServer.RemoteAccount bob;
    private String annSip;
    private LoginResponse login;
    private final List<ActivityController<ChatActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SipServer.get().reset();
        backend = Backend.start(0);
        backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441111111");
        Map<String, String> bobAccount = backend.addAccount("bob@mail.example", "secret2", "Bob", "Ray", "+442222222");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // Logged in as Ann, as the login screen does it.
        TestSupport.inject(LoginRegisterWebService.class).loginWithEmail("ann@mail.example", "secret1",
                response -> login = (LoginResponse) response, error -> { });
        TestSupport.idleUntil(() -> login != null);
        TestSupport.inject(LoginService.class).handleLoginResponse(login);
        annSip = TestSupport.inject(UserService.class).getSipId();

        bob = new SipServer.RemoteAccount(bobAccount.get("sipstd"));
        bob.register();
    }

    @After
    public void tearDown() {
        for (ActivityController<ChatActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        backend.stop();
        SipServer.get().reset();
    }

    /** Ann's SIP stack, bound as the app binds it, and her account registered by the app's register service. */
    private void goOnline() throws Exception {
        startStack();
        register();
    }

    private static void startStack() {
        Application app = RuntimeEnvironment.getApplication();
        SipService stack = Robolectric.buildService(SipService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.tlccomsip.service.SipService").setPackage(app.getPackageName()),
                new ComponentName(app, SipService.class), stack.onBind(null));
    }

    private void register() throws Exception {
        UserService userService = TestSupport.inject(UserService.class);
        Robolectric.buildIntentService(PjsipRegisterSipIntentService.class).create().get()
                .login(userService.getSipId(), userService.getPassword());
        TestSupport.idleUntil(() -> SipServer.get().isRegistered(annSip));
        settle();
    }

    /** Lets the SIP server, the app's worker threads and the main thread finish what is under way. */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            SipServer.get().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private ChatActivity openChat(String remoteSipId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("EXTRA_REMOTE_SIP_ID", remoteSipId);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private void close(ChatActivity chat) {
        for (ActivityController<ChatActivity> controller : opened) {
            if (controller.get() == chat) {
                controller.pause().stop().destroy();
                opened.remove(controller);
                return;
            }
        }
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_senbdar_edittext)).setText(text);
        chat.findViewById(R.id.chat_sendbar_btn).performClick();
    }

    /** The message rows on screen, oldest first. */
    private static List<View> rows(ChatActivity chat) {
        ViewGroup list = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.custom_list)).getChildAt(0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> texts(ChatActivity chat) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(chat)) {
            texts.add(((TextView) row.findViewById(R.id.chat_message_body)).getText().toString());
        }
        return texts;
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.chat_message_time_and_status)).getText().toString();
    }

    private static ChatMessageAdapter<ChatMessage> adapter(ChatActivity chat) {
        return chat.getChatFragment().getMessageAdapter();
    }

    private static long undelivered(Class<?> table) throws Exception {
        return TestSupport.inject(UndeliveredMessageDbHelper.class).getDao(table).countOf();
    }

    /** Yes in the confirmation dialog. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sentMessageArrivesAndShowsSentButEmptyOneIsNotSent() throws Exception {
        goOnline();
        ChatActivity chat = openChat(bob.user);

        type(chat, "   ");
        assertEquals(chat.getString(R.string.cant_send_empty_message), ShadowToast.getTextOfLatestToast());

        type(chat, "Hello Bob");
        TestSupport.idleUntil(() -> !bob.messages.isEmpty() && !adapter(chat).getItem(0).isPending());
        settle();

        assertEquals(1, bob.messages.size());
        assertEquals("Hello Bob", bob.messages.get(0)[2]);
        assertEquals(List.of("Hello Bob"), texts(chat));
        assertFalse(status(rows(chat).get(0)).contains(chat.getString(R.string.pending)));
        // Sent, so nothing is left in the undelivered store, headers included.
        assertEquals(0, undelivered(UndeliveredMessage.class));
        assertEquals(0, undelivered(SipHeader.class));

        // A smiley code shows as its image.
        type(chat, "Cake (cake)");
        TestSupport.idleUntil(() -> adapter(chat).getCount() == 2);
        settle();
        CharSequence body = ((TextView) rows(chat).get(1).findViewById(R.id.chat_message_body)).getText();
        assertEquals(1, new SpannableString(body).getSpans(0, body.length(), ImageSpan.class).length);
    }

    @Test
    public void forbiddenMessageShowsNoCreditDialogAndStaysPending() throws Exception {
        goOnline();
        SipServer.get().setCredit(annSip, false);
        ChatActivity chat = openChat(bob.user);

        type(chat, "Hello Bob");
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(chat.getString(R.string.alert_no_credit), shadowOf(dialog).getMessage().toString());
        assertTrue(bob.messages.isEmpty());
        assertTrue(adapter(chat).getItem(0).isPending());
    }

    @Test
    public void messageWrittenBeforeRegistrationIsSentOnceRegistered() throws Exception {
        // The stack runs, but Ann's account is not there yet.
        startStack();
        ChatActivity chat = openChat(bob.user);
        type(chat, "Written before registration");
        TestSupport.idleUntil(() -> adapter(chat).getCount() == 1);
        settle();

        assertTrue(bob.messages.isEmpty());
        assertTrue(adapter(chat).getItem(0).isPending());
        UndeliveredMessageDAO queue = TestSupport.inject(UndeliveredMessageDbHelper.class).getUndeliveredMessageDao();
        assertEquals(1, queue.countOf());
        assertEquals(adapter(chat).getItem(0).getSipCallId(), queue.getUndeliveredMessageBySipId(bob.user).getCallIdHeader());

        register();
        TestSupport.idleUntil(() -> !adapter(chat).getItem(0).isPending());

        assertEquals("Written before registration", bob.messages.get(0)[2]);
        assertEquals(adapter(chat).getItem(0).getSipCallId(), bob.messages.get(0)[3]);
        assertFalse(adapter(chat).getItem(0).isPending());
        assertEquals(0, undelivered(UndeliveredMessage.class));
        assertEquals(0, undelivered(SipHeader.class));
    }

    @Test
    public void messageToOfflineContactIsMarkedSentWhenTheServerReportsDelivery() throws Exception {
        goOnline();
        bob.unregister();
        ChatActivity chat = openChat(bob.user);

        type(chat, "Are you there?");
        TestSupport.idleUntil(() -> adapter(chat).getCount() == 1);
        settle();
        // Accepted and held by the server (202): not yet sent.
        assertTrue(adapter(chat).getItem(0).isPending());

        bob.register();
        TestSupport.idleUntil(() -> !adapter(chat).getItem(0).isPending());

        assertEquals("Are you there?", bob.messages.get(0)[2]);
        assertFalse(adapter(chat).getItem(0).isPending());
    }

    @Test
    public void replyShowsInOpenChatAndOtherChatsAreNotified() throws Exception {
        goOnline();
        ChatActivity chat = openChat(bob.user);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        assertEquals(200, bob.sendMessage(annSip, "text/plain", "Hi Ann"));
        TestSupport.idleUntil(() -> adapter(chat).getCount() == 1);
        assertEquals(List.of("Hi Ann"), texts(chat));
        assertTrue(adapter(chat).getItem(0).isIncoming());
        assertNull(shadowOf(notifications).getNotification(19833896));

        SipServer.RemoteAccount carl = new SipServer.RemoteAccount("std4711");
        carl.register();
        assertEquals(200, carl.sendMessage(annSip, "text/plain", "Hi from Carl"));
        TestSupport.idleUntil(() -> shadowOf(notifications).getNotification(19833896) != null);

        assertEquals("Hi from Carl", shadowOf(shadowOf(notifications).getNotification(19833896)).getContentText());
        assertEquals(List.of("Hi Ann"), texts(chat));
    }

    @Test
    public void reopenedChatShowsHistoryFromServerMergedWithLocalMessages() throws Exception {
        // Earlier messages of Ann's, from another phone: only the server has them.
        SipServer.RemoteAccount otherPhone = new SipServer.RemoteAccount(annSip);
        otherPhone.register();
        assertEquals(200, otherPhone.sendMessage(bob.user, "text/plain", "From my old phone"));
        Thread.sleep(5);
        assertEquals(200, bob.sendMessage(annSip, "text/plain", "Got it"));
        otherPhone.unregister();
        goOnline();

        ChatActivity chat = openChat(bob.user);
        TestSupport.idleUntil(() -> adapter(chat).getCount() == 2);
        type(chat, "Now on my new phone");
        TestSupport.idleUntil(() -> bob.messages.size() == 2);
        settle();
        close(chat);

        ChatActivity reopened = openChat(bob.user);
        TestSupport.idleUntil(() -> adapter(reopened).getCount() == 3);
        settle();

        assertEquals(List.of("From my old phone", "Got it", "Now on my new phone"), texts(reopened));
        assertTrue(adapter(reopened).getItem(1).isIncoming());
    }

    @Test
    public void recentChatsAreListedFromServerHistory() throws Exception {
        SipServer.RemoteAccount otherPhone = new SipServer.RemoteAccount(annSip);
        otherPhone.register();
        assertEquals(200, bob.sendMessage(annSip, "text/plain", "Seen on the old phone"));
        otherPhone.unregister();
        // Receivers the app registers when its SIP service starts; a chat sends this when it closes.
        ((AiStepsApplication) RuntimeEnvironment.getApplication()).registerReceivers();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_REFRESH_RECENT_CHATS"));

        RecentChatDAO recentChats = TestSupport.inject(RecentsService.class).dbHelper.getRecentChatDao();
        TestSupport.idleUntil(() -> {
            try {
                return recentChats.countOf() > 0;
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        });
        RecentChatEvent event = recentChats.queryForAll().get(0);
        assertEquals(bob.user, event.getSipId());
        assertTrue(event.isIncoming());
    }

    @Test
    public void pullingDownLoadsOlderHistoryFromServer() throws Exception {
        SipServer.RemoteAccount otherPhone = new SipServer.RemoteAccount(annSip);
        otherPhone.register();
        SipServer.get().messages().shiftClock(-TimeUnit.DAYS.toMillis(5));
        assertEquals(200, bob.sendMessage(annSip, "text/plain", "Five days ago"));
        SipServer.get().messages().shiftClock(0);
        otherPhone.unregister();
        goOnline();

        ChatActivity chat = openChat(bob.user);
        type(chat, "Today");
        TestSupport.idleUntil(() -> adapter(chat).getCount() == 1 && !bob.messages.isEmpty());
        settle();
        assertEquals(List.of("Today"), texts(chat));

        chat.getChatFragment().onRefresh();
        TestSupport.idleUntil(() -> adapter(chat).getCount() == 2);

        assertEquals(List.of("Five days ago", "Today"), texts(chat));
    }

    @Test
    public void deletedMessageAndDeletedChatStayGone() throws Exception {
        goOnline();
        ChatActivity chat = openChat(bob.user);
        type(chat, "Keep this");
        TestSupport.idleUntil(() -> bob.messages.size() == 1);
        type(chat, "Delete this");
        TestSupport.idleUntil(() -> bob.messages.size() == 2 && adapter(chat).getCount() == 2);
        settle();

        // Long press on the second message: the menu (it offers no edit), delete, and confirm.
        rows(chat).get(1).findViewById(R.id.message_bubble).performLongClick();
        CharSequence[] menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertEquals(List.of(chat.getString(R.string.delete_message), chat.getString(R.string.remove_all_message),
                chat.getString(R.string.cancel)), List.of(menu[0].toString(), menu[1].toString(), menu[2].toString()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        confirm();
        assertEquals(List.of("Keep this"), texts(chat));
        TestSupport.idleUntil(() -> SipServer.get().messages().conversation(annSip, bob.user).size() == 1);
        close(chat);

        ChatActivity reopened = openChat(bob.user);
        TestSupport.idleUntil(() -> adapter(reopened).getCount() == 1);
        settle();
        assertEquals(List.of("Keep this"), texts(reopened));

        // Long press: remove all messages, and confirm.
        rows(reopened).get(0).findViewById(R.id.message_bubble).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm();
        assertTrue(texts(reopened).isEmpty());
        TestSupport.idleUntil(() -> SipServer.get().messages().conversation(annSip, bob.user).isEmpty());
        close(reopened);

        ChatActivity again = openChat(bob.user);
        settle();
        assertTrue(texts(again).isEmpty());
        // Bob's side of the chat is his own.
        assertEquals(2, SipServer.get().messages().conversation(bob.user, annSip).size());
    }

    @Test
    public void smsIsSentToTheNumberAndShowsDelivered() throws Exception {
        goOnline();
        ChatActivity chat = openChat("+449876543");

        type(chat, "Hello by SMS");
        TestSupport.idleUntil(() -> adapter(chat).getCount() == 1 && adapter(chat).getItem(0).isDelivered());
        settle();

        assertEquals("Hello by SMS", SipServer.get().messages().conversation(annSip, "+449876543").get(0).body);
        View row = rows(chat).get(0);
        assertTrue(status(row).startsWith(chat.getString(R.string.sent)));
        assertTrue(((TextView) row.findViewById(R.id.chat_message_delivered)).getText().toString()
                .startsWith(chat.getString(R.string.delivered)));

        // A national number keeps its leading zero in the chat's title.
        assertEquals("0449876543", openChat("0449876543").getActionBar().getTitle().toString());
    }

    @Test
    public void phoneChatShowsAndDeletesMessagesStoredUnderBothPrefixForms() throws Exception {
        goOnline();
        ChatActivity zeros = openChat("00449876543");
        type(zeros, "Sent to 0044");
        TestSupport.idleUntil(() -> adapter(zeros).getCount() == 1 && adapter(zeros).getItem(0).isDelivered());
        settle();
        close(zeros);

        // The same number written with "+": its chat shows what was sent to the "00" form.
        ChatActivity plus = openChat("+449876543");
        TestSupport.idleUntil(() -> adapter(plus).getCount() == 1);
        assertEquals(List.of("Sent to 0044"), texts(plus));
        type(plus, "Sent to +44");
        TestSupport.idleUntil(() -> adapter(plus).getCount() == 2 && adapter(plus).getItem(1).isDelivered());
        settle();

        // Remove all messages from the "+" row: the chat's messages of both forms go.
        rows(plus).get(texts(plus).indexOf("Sent to +44")).findViewById(R.id.message_bubble).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm();
        TestSupport.idleUntil(() -> SipServer.get().messages().conversation(annSip, "+449876543").isEmpty());
        close(plus);

        ChatActivity again = openChat("+449876543");
        settle();
        assertEquals(List.of(), texts(again));
    }
}

package com.lorrevex.aisteps.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.db.entity.filetransfer.IncomingFileTransferRecord;
import com.lorrevex.aisteps.db.entity.filetransfer.OutgoingFileTransferRecord;
import com.lorrevex.aisteps.rest.LoginRegisterWebService;
import com.lorrevex.aisteps.rest.entity.LoginResponse;
import com.lorrevex.aisteps.sip.impl.pjsip.service.PjsipRegisterSipIntentService;
import com.lorrevex.aisteps.ui.communication.chat.activity.ChatActivity;
import com.lorrevex.aisteps.ui.communication.chat.list.view.FileTransferState;
import com.lorrevex.aisteps.user.UserService;
import com.tlccomsip.service.SipService;

import backend.Backend;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.SipServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

/**
 * File transfer through the app's own screens and services: Ann is logged in by the app's login
 * and registered by its register service; Bob (and Carl) are FilePeers, other accounts' apps at the
 * in-JVM SIP server that speak the file-transfer JSON and move bytes over the TURN stand-in that
 * the backend's login answer names.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    private final ExecutorService peers = Executors.newCachedThreadPool();
    private final List<ActivityController<ChatActivity>> opened = new ArrayList<>();
    private Backend backend;
    private Map<String, String> bobAccount;
    private FilePeer bob;
    private String annSip;
    private LoginResponse login;

    @Before
    public void setUp() throws Exception {
        SipServer.get().reset();
        backend = Backend.start(0);
        backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441111111");
        bobAccount = backend.addAccount("bob@mail.example", "secret2", "Bob", "Ray", "+442222222");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        TestSupport.inject(LoginRegisterWebService.class).loginWithEmail("ann@mail.example", "secret1",
                response -> login = (LoginResponse) response, error -> { });
        TestSupport.idleUntil(() -> login != null);
        TestSupport.inject(LoginService.class).handleLoginResponse(login);
        annSip = TestSupport.inject(UserService.class).getSipId();

        bob = new FilePeer(bobAccount.get("sipstd"), "secret2", backend.turnServer);
        bob.register();
        goOnline();
    }

    @After
    public void tearDown() {
        for (ActivityController<ChatActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        peers.shutdownNow();
        backend.stop();
        SipServer.get().reset();
    }

    /** Ann's SIP stack, bound as the app binds it, and her account registered by the app's register service. */
    private void goOnline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SipService stack = Robolectric.buildService(SipService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.tlccomsip.service.SipService").setPackage(app.getPackageName()),
                new ComponentName(app, SipService.class), stack.onBind(null));
        UserService userService = TestSupport.inject(UserService.class);
        Robolectric.buildIntentService(PjsipRegisterSipIntentService.class).create().get()
                .login(userService.getSipId(), userService.getPassword());
        TestSupport.idleUntil(() -> SipServer.get().isRegistered(annSip));
    }

    private ChatActivity openChat(String remoteSipId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("EXTRA_REMOTE_SIP_ID", remoteSipId);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static File fileOf(String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * "Send file" in the chat's menu, and the file picked in the chooser it opens; then waits for
     * the chat to show the rows of the sent requests.
     */
    private static void sendFile(ChatActivity chat, File file, int rows) throws InterruptedException {
        Menu menu = new RoboMenu(chat);
        chat.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(chat.getString(R.string.send_file), menu.findItem(2).getTitle().toString());
        shadowOf(chat).clickMenuItem(2);
        ShadowActivity.IntentForResult chooser = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(chat).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> fileRows(chat).size() == rows);
    }

    private <T> Future<T> background(Callable<T> steps) {
        return peers.submit(steps);
    }

    /** Runs the main looper until the other party's steps are done (20 s at most), and gives their result. */
    private static <T> T await(Future<T> steps) throws Exception {
        waitFor(steps::isDone);
        assertTrue("the other party's steps did not end", steps.isDone());
        return steps.get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestSupport.idleUntil(condition);
        TestSupport.idleUntil(condition);
    }

    /** The row's state shows on the main thread after its record changes in the database, so it is waited for too. */
    private static void waitForRowState(ChatActivity chat, int row, int state) throws InterruptedException {
        waitFor(() -> chat.getString(state).equals(text(fileRows(chat).get(row), R.id.file_transfer_state)));
    }

    /** The chat's file-transfer rows, oldest first. */
    private static List<View> fileRows(ChatActivity chat) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.custom_list)).getChildAt(0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.file_transfer_state) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static FileTransferDbService db() {
        return TestSupport.inject(FileTransferDbService.class);
    }

    private static String fileId(JsonNode request) {
        return request.get("files").get(0).get("id").getTextValue();
    }

    @Test
    public void fileSentToContactIsAcceptedAndArrivesByteForByte() throws Exception {
        File file = fileOf("notes.bin", 6000);
        ChatActivity chat = openChat(bob.user);

        sendFile(chat, file, 1);
        JsonNode[] request = new JsonNode[1];
        byte[] received = await(background(() -> bob.receive(annSip, request[0] = bob.answerRequest(annSip, "request", true))));

        assertEquals("notes.bin", request[0].get("files").get(0).get("filename").getTextValue());
        assertEquals(6000, request[0].get("files").get(0).get("filesize").getLongValue());
        assertArrayEquals(Files.readAllBytes(file.toPath()), received);
        OutgoingFileTransferRecord record = db().getOutgoingFileTransferRecord(fileId(request[0]));
        waitFor(() -> db().getOutgoingFileTransferRecord(fileId(request[0])).getState() == FileTransferState.FINISHED);
        assertEquals(bob.user, record.getSipId());
        assertTrue(db().getOutgoingFileTransferRecord(fileId(request[0])).getFileProgress() > 0);
        View row = fileRows(chat).get(0);
        assertEquals(chat.getString(R.string.recipes_the) + " notes.bin", text(row, R.id.file_transfer_file_name));
        assertEquals(chat.getString(R.string.file_transfer_finished), text(row, R.id.file_transfer_state));
        // Told "received", the sender's session ends and gives its TURN allocation back.
        FileTransferService service = TestSupport.inject(FileTransferService.class);
        waitFor(() -> FileTransferService.getActiveSessions(service).isEmpty() && backend.turnServer.allocationCount() == 0);
        assertTrue(FileTransferService.getActiveSessions(service).isEmpty());
        assertEquals(0, backend.turnServer.allocationCount());
    }

    @Test
    public void fileSentToConferenceGoesToEachMemberAndEachAnswerShowsInItsRow() throws Exception {
        FilePeer carl = new FilePeer("std4711", "secret3", backend.turnServer);
        carl.register();
        String room = "conf7001";
        // The room's member list, as the conference server sends it.
        assertEquals(200, SipServer.get().send(room, annSip, "application/json", "{\"cmd\":\"list\",\"reply\":{"
                + "\"members_nr\":3,\"members_list\":[{\"id\":\"" + annSip + "\",\"display_name\":\"Ann Lee\"},"
                + "{\"id\":\"" + bob.user + "\",\"display_name\":\"Bob Ray\"},"
                + "{\"id\":\"std4711\",\"display_name\":\"Carl Fox\"}]}}"));
        File file = fileOf("plan.pdf", 4000);
        ChatActivity chat = openChat(room);

        sendFile(chat, file, 2);
        JsonNode[] request = new JsonNode[1];
        Future<byte[]> toBob = background(() -> bob.receive(annSip, request[0] = bob.answerRequest(annSip, "request_group", true)));
        Future<JsonNode> toCarl = background(() -> carl.answerRequest(annSip, "request_group", false));

        assertArrayEquals(Files.readAllBytes(file.toPath()), await(toBob));
        assertEquals(room, request[0].get("groupId").getTextValue());
        String carlsFile = fileId(await(toCarl));
        waitFor(() -> db().getOutgoingFileTransferRecord(fileId(request[0])).getState() == FileTransferState.FINISHED
                && db().getOutgoingFileTransferRecord(carlsFile).getState() == FileTransferState.CANCELED);
        List<String> states = new ArrayList<>();
        for (View row : fileRows(chat)) {
            states.add(text(row, R.id.file_transfer_state));
            assertTrue(shown(row, R.id.conference_message_user_display_name));
        }
        states.sort(null);
        assertEquals(List.of(chat.getString(R.string.file_transfer_canceled), chat.getString(R.string.file_transfer_finished)),
                states);
    }

    @Test
    public void sendingCanceledFromItsRowIsCanceledForBoth() throws Exception {
        ChatActivity chat = openChat(bob.user);
        sendFile(chat, fileOf("draft.txt", 3000), 1);
        JsonNode request = await(background(() -> bob.await("request")));
        assertFalse(shown(fileRows(chat).get(0), R.id.file_transfer_accept));

        fileRows(chat).get(0).findViewById(R.id.file_transfer_reject).performClick();

        assertEquals(fileId(request), fileId(await(background(() -> bob.await("canceled")))));
        waitFor(() -> db().getOutgoingFileTransferRecord(fileId(request)).getState() == FileTransferState.CANCELED);
        waitForRowState(chat, 0, R.string.file_transfer_canceled);
        assertEquals(chat.getString(R.string.file_transfer_canceled), text(fileRows(chat).get(0), R.id.file_transfer_state));
        assertFalse(shown(fileRows(chat).get(0), R.id.file_transfer_reject));
        // An accept that comes after the cancel starts no transfer.
        await(background(() -> {
            bob.send(annSip, "{\"method\":\"accept\",\"files\":[{\"id\":\"" + fileId(request) + "\",\"accepted\":true}]}");
            return null;
        }));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, backend.turnServer.allocationCount());
        assertEquals(FileTransferState.CANCELED, db().getOutgoingFileTransferRecord(fileId(request)).getState());
    }

    @Test
    public void sendingStopsWhenTheTurnServerRefusesTheLogin() throws Exception {
        // The SIP password, which file transfer gives the TURN server, changed since this login.
        backend.findAccount("email", "ann@mail.example").put("password", "changed");
        ChatActivity chat = openChat(bob.user);
        sendFile(chat, fileOf("notes.bin", 2000), 1);
        JsonNode request = await(background(() -> bob.answerRequest(annSip, "request", true)));

        assertEquals(fileId(request), fileId(await(background(() -> bob.await("canceled")))));
        waitFor(() -> db().getOutgoingFileTransferRecord(fileId(request)).getState() == FileTransferState.CANCELED);
        waitForRowState(chat, 0, R.string.file_transfer_canceled);
        assertEquals(chat.getString(R.string.file_transfer_canceled), text(fileRows(chat).get(0), R.id.file_transfer_state));
        assertEquals(0, backend.turnServer.allocationCount());
    }

    @Test
    public void fileOfferedIsAcceptedShownInProgressSavedAndOpened() throws Exception {
        // A phone with shared storage (whose Download folder lies in it, as on a device): received
        // files go to that folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        ChatActivity chat = openChat(bob.user);
        byte[] data = new byte[6000];
        new Random(1).nextBytes(data);
        CountDownLatch halfway = new CountDownLatch(1);
        Future<JsonNode> offer = background(() -> bob.offer(annSip, "file-1", "photo.jpg", data, halfway));

        waitFor(() -> fileRows(chat).size() == 1);
        View row = fileRows(chat).get(0);
        assertEquals(chat.getString(R.string.recipes_the) + " photo.jpg", text(row, R.id.file_transfer_file_name));
        assertEquals(chat.getString(R.string.file_transfer_pending), text(row, R.id.file_transfer_state));
        assertEquals(FileTransferState.PENDING, db().getIncomingFileTransferRecord("file-1").getState());
        row.findViewById(R.id.file_transfer_accept).performClick();

        // Half sent: the row shows how far it is and the time left.
        waitFor(() -> text(fileRows(chat).get(0), R.id.file_transfer_state).startsWith("50%"));
        assertTrue(text(fileRows(chat).get(0), R.id.file_transfer_state).matches("50% \\(\\d+:\\d\\d:\\d\\d left\\)"));
        assertFalse(shown(fileRows(chat).get(0), R.id.file_transfer_accept));
        halfway.countDown();

        assertTrue(await(offer).get("files").get(0).get("accepted").getBooleanValue());
        File saved = new File(downloads, "photo.jpg");
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        waitFor(() -> db().getIncomingFileTransferRecord("file-1").getState() == FileTransferState.FINISHED);
        assertEquals(chat.getString(R.string.file_transfer_finished), text(fileRows(chat).get(0), R.id.file_transfer_state));

        // A tap on its name opens it.
        fileRows(chat).get(0).findViewById(R.id.file_transfer_file_name).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/jpeg", open.getType());
        assertEquals("content://com.lorrevex.aisteps.fileprovider/downloads/photo.jpg", open.getData().toString());
    }

    @Test
    public void fileRejectedOrTakenBackEndsCanceled() throws Exception {
        ChatActivity chat = openChat(bob.user);
        Future<JsonNode> offer = background(() -> bob.offer(annSip, "file-1", "a.txt", new byte[100], null));
        waitFor(() -> fileRows(chat).size() == 1);

        fileRows(chat).get(0).findViewById(R.id.file_transfer_reject).performClick();

        assertFalse(await(offer).get("files").get(0).get("accepted").getBooleanValue());
        waitFor(() -> db().getIncomingFileTransferRecord("file-1").getState() == FileTransferState.CANCELED);
        waitForRowState(chat, 0, R.string.file_transfer_canceled);
        assertEquals(chat.getString(R.string.file_transfer_canceled), text(fileRows(chat).get(0), R.id.file_transfer_state));
        assertFalse(shown(fileRows(chat).get(0), R.id.file_transfer_accept));

        // Bob offers another file and takes it back before Ann answers.
        await(background(() -> {
            bob.request(annSip, "file-2", "b.txt", 100);
            return null;
        }));
        waitFor(() -> fileRows(chat).size() == 2);
        await(background(() -> {
            bob.cancel(annSip, "file-2");
            return null;
        }));
        waitFor(() -> db().getIncomingFileTransferRecord("file-2").getState() == FileTransferState.CANCELED);
        waitForRowState(chat, 1, R.string.file_transfer_canceled);
        assertEquals(chat.getString(R.string.file_transfer_canceled), text(fileRows(chat).get(1), R.id.file_transfer_state));
        assertFalse(shown(fileRows(chat).get(1), R.id.file_transfer_accept));
    }
}

package com.lorrevex.aisteps.call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.volley.Response;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.rest.LoginRegisterWebService;
import com.lorrevex.aisteps.rest.entity.LoginResponse;
import com.lorrevex.aisteps.sip.impl.pjsip.communication.call.PjsipSipActiveCallService;
import com.lorrevex.aisteps.sip.impl.pjsip.service.PjsipRegisterSipIntentService;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;
import com.lorrevex.aisteps.user.UserService;
import com.tlccomsip.service.SipService;

import org.pjsip.pjsua.SipServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import unnamed.AbstractMessageSender;
import unnamed.ISipService;
import unnamed.UserAccount;

/**
 * The signed-in user of the call tests: an account of the backend stand-in logged in over REST,
 * the SIP stack service and the call service bound as Android would bind them; register() (or
 * registered()) registers the account through the app's own registration service.
 */
final class CallFixture {
    final Application app = RuntimeEnvironment.getApplication();
    final Backend backend;
    final Map<String, String> account;
    final SipService stack;
    final PjsipSipActiveCallService callService;

    CallFixture() throws Exception {
        SipServer.get().reset();
        backend = Backend.start(0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        stack = Robolectric.buildService(SipService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.tlccomsip.service.SipService").setPackage(app.getPackageName()),
                new ComponentName(app, SipService.class), stack.onBind(null));
        callService = Robolectric.buildService(PjsipSipActiveCallService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PjsipSipActiveCallService.class),
                new ComponentName(app, PjsipSipActiveCallService.class), callService.onBind(null));
        account = backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
        signIn();
    }

    /** Signed in and registered. */
    static CallFixture registered() throws Exception {
        CallFixture fixture = new CallFixture();
        fixture.register();
        return fixture;
    }

    /** The pro account becomes the current one, as the drawer's account switch leaves it. */
    void switchToPro() {
        UserService users = TestSupport.inject(UserService.class);
        UserAccount pro = new UserAccount();
        pro.setSipId("pro" + users.stdAccount.userId);
        pro.userId = users.stdAccount.userId;
        pro.password = users.stdAccount.password;
        pro.displayName = users.stdAccount.displayName;
        users.proAccount = pro;
        users.currentAccount = pro;
    }

    /** Registers the current account through the app's registration service. */
    void register() throws InterruptedException {
        String sipId = sipId();
        Robolectric.buildService(PjsipRegisterSipIntentService.class).create().get().login(sipId, account.get("password"));
        TestSupport.idleUntil(() -> SipServer.get().isRegistered(sipId));
        // Registration starts a pass over the stored unsent messages; it may send again a message
        // that is being sent for the first time, so the tests start once it has ended.
        AbstractMessageSender sender = TestSupport.inject(AbstractMessageSender.class);
        settle();
        awaitUntil(() -> sender.undeliveredQueueRunnable == null);
    }

    /** The login answer's account becomes the current one, as LoginService keeps it. */
    private void signIn() throws Exception {
        final LoginResponse[] answer = new LoginResponse[1];
        TestSupport.inject(LoginRegisterWebService.class).loginWithEmail(account.get("email"), account.get("password"),
                (Response.Listener<LoginResponse>) r -> answer[0] = r, e -> { });
        TestSupport.idleUntil(() -> answer[0] != null);
        UserService users = TestSupport.inject(UserService.class);
        UserAccount user = new UserAccount();
        user.setSipId(answer[0].getUserData().getSipstd());
        user.userId = answer[0].getUserData().getUserId();
        user.password = answer[0].getUserData().getPassword();
        user.displayName = answer[0].getUserData().getDisplay_std();
        users.stdAccount = user;
        users.switchToStandardAccount();
        users.setHttpSession(answer[0].getUserData().getSessionId());
    }

    /** The calling screen that the app asked to start, created and shown as Android would. */
    ActivityController<CallingActivity> nextCallingScreen() throws InterruptedException {
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null || !CallingActivity.class.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("no calling screen started, but " + started);
        }
        ActivityController<CallingActivity> screen = Robolectric.buildActivity(CallingActivity.class, started).setup();
        settle();
        return screen;
    }

    /** The stack as the app sees it through its binder. */
    ISipService sip() {
        return (ISipService) stack.onBind(null);
    }

    String sipId() {
        return TestSupport.inject(UserService.class).getSipId();
    }

    /** Waits until the condition holds while the app's senders, the server and the main thread run. */
    void awaitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            settle();
            Thread.sleep(20);
        }
        settle();
    }

    /**
     * Waits until the SIP server has delivered everything, no web request is under way and the
     * main thread has run their answers: a screen's lookup answered after the screen has gone
     * would find no activity.
     */
    void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            SipServer.get().awaitIdle();
            TestSupport.idleUntil(CallFixture::noWebRequestUnderWay);
        }
    }

    /** The web request queue's workers wait for work once each answer is handed to the main thread. */
    private static boolean noWebRequestUnderWay() {
        return Thread.getAllStackTraces().keySet().stream().noneMatch(
                t -> t.getName().startsWith("Volley-Network-") && t.getState() != Thread.State.WAITING);
    }

    void close() {
        backend.stop();
        SipServer.get().reset();
    }
}

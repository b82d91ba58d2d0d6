package com.lorrevex.aisteps.sip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.tlccomsip.service.SipService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.pjsip.pjsua.SipServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Does for the tests what Android does for the app's services, which Robolectric leaves undone:
 * each service that the app starts (by class or by action) is created once and handed each start
 * command, a stopped one is destroyed, and binding the SIP stack's action reaches the running stack.
 */
public final class AppServices {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<ComponentName, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private final Map<ComponentName, Integer> startIds = new LinkedHashMap<>();

    /** Runs started and stopped services, the main looper and the SIP server until the condition holds (10 s at most). */
    public void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            runOnce();
            Thread.sleep(10);
        }
        runOnce();
    }

    /** Runs for a while with no condition, e.g. to see that nothing more happens. */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            runOnce();
            Thread.sleep(10);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T get(Class<T> type) {
        ServiceController<? extends Service> controller = running.get(new ComponentName(app, type));
        return controller != null ? (T) controller.get() : null;
    }

    /** Destroys every running service (end of a test). */
    public void destroyAll() {
        List<ServiceController<? extends Service>> all = new ArrayList<>(running.values());
        running.clear();
        for (ServiceController<? extends Service> controller : all) {
            controller.destroy();
        }
    }

    private void runOnce() {
        handOnServiceCommands();
        // One main-thread message at a time, each followed by the service commands it sent, as
        // Android queues a service's start behind the message that asked for it.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            handOnServiceCommands();
        }
        SipServer.get().awaitIdle();
    }

    private void handOnServiceCommands() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = running.remove(resolve(intent));
            if (controller != null) {
                controller.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            start(intent);
        }
    }

    private ComponentName resolve(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    private void start(Intent intent) {
        ComponentName component = resolve(intent);
        ServiceController<? extends Service> controller = running.get(component);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            controller.create();
            running.put(component, controller);
            startIds.put(component, 0);
            if (controller.get() instanceof SipService) {
                Intent bind = new Intent("com.tlccomsip.service.SipService").setPackage(app.getPackageName());
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, controller.get().onBind(bind));
            }
        }
        int startId = startIds.get(component) + 1;
        startIds.put(component, startId);
        controller.withIntent(intent).startCommand(0, startId);
    }
}

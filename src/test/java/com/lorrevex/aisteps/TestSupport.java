package com.lorrevex.aisteps;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import java.lang.reflect.Constructor;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/** Shared test steps: the app's own injector, and waiting for answers delivered on the main thread. */
public final class TestSupport {

    private TestSupport() {
    }

    public static <T> T inject(Class<T> type) {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A backend stand-in answer for a test's own route (the stand-in builds its answers only inside its package). */
    public static Backend.Reply reply(int status, Object body) throws ReflectiveOperationException {
        Constructor<Backend.Reply> reply = Backend.Reply.class.getDeclaredConstructor(int.class, Object.class);
        reply.setAccessible(true);
        return reply.newInstance(status, body);
    }
}

/*
 * Thread that lowers its own priority to Android's background level before running the given
 * Runnable.
 */
package unnamed;

import android.os.Process;

final class PriorityThread extends Thread {

    public PriorityThread(final Runnable runnable) {
        super(runnable);
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }
}

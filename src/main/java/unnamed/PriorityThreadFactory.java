/*
 * ThreadFactory whose threads all run their tasks at background priority.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

final class PriorityThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(final Runnable runnable) {
        return new PriorityThread(runnable);
    }
}

/*
 * Holds a status widget in its waiting state for up to 30 seconds off the main thread, then hands
 * control back to it. doInBackground sleeps only when the widget is disabled and otherwise returns
 * at once. Whether the task ends or is cancelled, finishTask clears the widget's pending task and
 * calls onStatusSyncDone.
 */
package unnamed;

import android.os.AsyncTask;

import com.lorrevex.aisteps.enums.PresenceState;
import com.lorrevex.aisteps.ui.widgets.UserStatusWidget;

public final class StatusTimeoutTask extends AsyncTask<Void, Void, Void> {

    final UserStatusWidget widget;
    private final PresenceState presenceState;

    public StatusTimeoutTask(final UserStatusWidget w, final PresenceState state) {
        this.widget = w;
        this.presenceState = state;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        return waitTimeout();
    }

    private Void waitTimeout() {
        if (this.widget.isEnabled() == false) {
            try {
                Thread.sleep(30000L);
            } catch (final InterruptedException e) {
                AppLog.w(UserStatusWidget.getLogTag(this.widget), "StatusTimeoutAsyncTask", e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        finishTask();
    }

    @Override
    protected void onCancelled(final Void result) {
        finishTask();
    }

    private void finishTask() {
        try {
            UserStatusWidget.clearPendingTask(this.widget);
            this.widget.onStatusSyncDone();
        } catch (final Exception e) {
            AppLog.e(UserStatusWidget.getLogTag(this.widget), "finishTask", e);
        }
    }

    public final void cancelTask() {
        // cancel(true) interrupts the sleeping thread. The interrupt is logged, and onCancelled
        // still runs finishTask.
        super.cancel(true);
    }

}

/*
 * Background task that re-registers with SIP only when preferences say the SIP service should be
 * running, and does nothing otherwise. It requests unregistration, waits 1.5 seconds and then
 * starts registration, all on the task's worker thread.
 */
package unnamed;

import android.content.Context;

import com.google.inject.Inject;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.sip.api.service.RegisterSipIntentService;
import com.lorrevex.aisteps.sip.api.service.UnregisterSipIntentService;
import com.lorrevex.aisteps.user.UserService;

public class SipRestartTask extends BaseAsyncTask {

    private static final String TAG = SipRestartTask.class.getName();

    @Inject
    private UserService userService;

    @Inject
    private ApplicationPreferences applicationPreferences;

    public SipRestartTask(Context context) {
        super(context);
    }

    public Object call() {
        return restartSipService();
    }

    /**
     * Always returns null. The Void type matches the task's unused result.
     */
    private Void restartSipService() {
        AppLog.debug(TAG, "applicationPreferences.shouldSipServiceBeRunning() = " + applicationPreferences.isSipServiceShouldBeRunning());
        if(applicationPreferences.isSipServiceShouldBeRunning()) {
            AppLog.debug(TAG, "call running...");
            UnregisterSipIntentService.requestUnregister(this.context);
            // The pause puts 1.5 seconds between the unregister request and the new registration.
            // If interrupted, the wait ends early, the error is logged and registration still
            // starts.
            try {
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
                AppLog.error(TAG, "sleep", e);
            }
            RegisterSipIntentService.startRegistration(this.context);
        }
        return null;
    }
}

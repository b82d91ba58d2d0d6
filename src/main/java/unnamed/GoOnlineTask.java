/*
 * Background task that restarts the SIP service with the user's current presence state. The
 * should-be-running flag is cleared before the stop and set again after the start, so it reads
 * false during the restart.
 */
package unnamed;

import android.content.Context;

import com.google.inject.Inject;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.sip.api.service.AistepsSipService;
import com.lorrevex.aisteps.user.UserService;

public class GoOnlineTask extends BaseAsyncTask {
    private static final String TAG = GoOnlineTask.class.getName();

    @Inject
    private ApplicationPreferences applicationPreferences;

    @Inject
    private UserService userService;

    public GoOnlineTask(Context context) {
        super(context);
    }

    /**
     * Always returns null, because only the restart matters.
     */
    public Object call() {
        applicationPreferences.setSipServiceShouldBeRunning(false);
        AistepsSipService.stop(this.context);
        AistepsSipService.start(this.context, userService.getPresenceState());
        applicationPreferences.setSipServiceShouldBeRunning(true);
        AppLog.debug(TAG, "changing to online, starting sip...");
        return null;
    }

}

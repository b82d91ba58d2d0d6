/*
 * Broadcast receiver that maps two account-switch actions onto MainActivity.setupTabs for the
 * activity it was built with. It passes true for the pro action and false for the standard one,
 * and ignores any other action.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrevex.aisteps.ui.activity.MainActivity;

public final class AccountSwitchReceiver extends BroadcastReceiver {
    final MainActivity activity;
    private AccountSwitchReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * The byte argument is never read; it only selects this public constructor.
     */
    public AccountSwitchReceiver(MainActivity activity, byte marker) {
        this(activity);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.lorrevex.aisteps.ACCT_SWITCH_PRO".equals(intent.getAction())) {
            MainActivity.setupTabs(activity, true);
        } else if ("com.lorrevex.aisteps.ACCT_SWITCH_STD".equals(intent.getAction())) {
            MainActivity.setupTabs(activity, false);
        }
    }
}

package unnamed;

import android.content.Context;
import android.content.Intent;

public abstract class CallSessionNotifier {
	public static final String TAG = CallSessionNotifier.class.getName();

	public abstract Context getContext();

	/**
	 * Sends an "ACTION_IN_PROGRESS" broadcast. The phone number travels in the
	 * EXTRA_CALL_SESSION_ID extra.
	 */
	public final void broadcastInProgress(String phoneNumber) {
		Intent intent = new Intent("ACTION_IN_PROGRESS");
		intent.putExtra("EXTRA_CALL_SESSION_ID", phoneNumber);
		// Limited to this package like the other call broadcasts, so the manifest receiver gets it.
		intent.setPackage(getContext().getPackageName());
		getContext().sendBroadcast(intent);
	}
}

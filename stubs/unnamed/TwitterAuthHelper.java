/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient, which the
 * app imports under the name unnamed.TwitterAuthHelper. There is no Twitter server, so every
 * authorization fails; the failure reaches the callback on the main thread, as a real answer would.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.TwitterException;

public class TwitterAuthHelper {

	public void authorize(Activity activity, final GenericAsyncTask<TwitterSessionData> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.failure(new TwitterException("Twitter sign-in is not available"));
			}
		});
	}

	/** No Twitter login screen is ever started, so no result belongs to this helper. */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

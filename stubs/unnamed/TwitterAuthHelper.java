/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient, which the
 * app imports under the name unnamed.TwitterAuthHelper. There is no Twitter server, so an
 * authorization fails unless whoever plays Twitter's sign-in screen has handed this helper the
 * signed-in user's session (answerWith). The answer reaches the callback on the main thread, as a
 * real answer would.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.TwitterException;

public class TwitterAuthHelper {

	private TwitterSessionData signedIn;

	/** What Twitter's sign-in screen hands back when the user signs in. Nothing but a test plays it. */
	public void answerWith(TwitterSessionData session) {
		signedIn = session;
	}

	public void authorize(Activity activity, final GenericAsyncTask<TwitterSessionData> callback) {
		final TwitterSessionData session = signedIn;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session != null) {
					callback.success(new Result<>(session));
				} else {
					callback.failure(new TwitterException("Twitter sign-in is not available"));
				}
			}
		});
	}

	/** No Twitter login screen is ever started, so no result belongs to this helper. */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterSession, which the app imports
 * under the names unnamed.TwitterSessionData and unnamed.TwitterSession (callers now all use
 * TwitterSessionData): a signed-in user's token.
 */
package unnamed;

import com.twitter.sdk.android.core.TwitterAuthToken;

public class TwitterSessionData {

	public final TwitterAuthToken authToken;

	public TwitterSessionData(TwitterAuthToken authToken) {
		this.authToken = authToken;
	}
}

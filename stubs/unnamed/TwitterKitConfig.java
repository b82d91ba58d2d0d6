/*
 * Stand-in for Twitter Kit's kit object (new Twitter(authConfig)), which the app imports under the
 * name unnamed.TwitterKitConfig and hands to ClassKeys.initialize.
 */
package unnamed;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class TwitterKitConfig {

	final TwitterAuthConfig authConfig;

	public TwitterKitConfig(TwitterAuthConfig authConfig) {
		this.authConfig = authConfig;
	}
}

/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.Callback, which the app imports under the
 * name unnamed.GenericAsyncTask: told once whether a Twitter sign-in succeeded or failed.
 */
package unnamed;

import com.twitter.sdk.android.core.TwitterException;

public abstract class GenericAsyncTask<T> {

	public abstract void success(Result<T> result);

	public abstract void failure(TwitterException exception);
}

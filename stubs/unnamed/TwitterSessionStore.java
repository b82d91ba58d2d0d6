/*
 * Stand-in for Twitter Kit's session manager (TwitterCore.getInstance().getSessionManager()),
 * which the app imports under the names unnamed.TwitterSessionStore and
 * unnamed.SessionManagerHolder (callers now all use TwitterSessionStore). There is no Twitter
 * server, so nobody is ever signed in and there is no active session.
 */
package unnamed;

public class TwitterSessionStore {

	private static final TwitterSessionStore INSTANCE = new TwitterSessionStore();

	public static TwitterSessionStore getInstance() {
		return INSTANCE;
	}

	/** Null: no Twitter sign-in happens in this build. */
	public TwitterSessionData getActiveSession() {
		return null;
	}
}

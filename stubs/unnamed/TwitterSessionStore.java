/*
 * Stand-in for Twitter Kit's session manager (TwitterCore.getInstance().getSessionManager()),
 * which the app imports under the names unnamed.TwitterSessionStore and
 * unnamed.SessionManagerHolder (callers now all use TwitterSessionStore). It holds the session of
 * the last sign-in through the stand-in's dialog (TwitterAuthHelper.authorize), and, like Twitter
 * Kit, keeps it for later starts of the app (in the preferences file "twitter_session" of the
 * context that ClassKeys.initialize is given). Null while nobody has signed in.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.twitter.sdk.android.core.TwitterAuthToken;

public class TwitterSessionStore {

	private static final TwitterSessionStore INSTANCE = new TwitterSessionStore();

	private SharedPreferences preferences;
	private TwitterSessionData activeSession;

	public static TwitterSessionStore getInstance() {
		return INSTANCE;
	}

	/** Reads the session kept by an earlier start. */
	synchronized void load(Context context) {
		preferences = context.getSharedPreferences("twitter_session", Context.MODE_PRIVATE);
		String token = preferences.getString("token", null);
		String secret = preferences.getString("secret", null);
		activeSession = token != null && secret != null
				? new TwitterSessionData(new TwitterAuthToken(token, secret)) : null;
	}

	public synchronized TwitterSessionData getActiveSession() {
		return activeSession;
	}

	/** The session of a sign-in; null forgets it. */
	public synchronized void setActiveSession(TwitterSessionData session) {
		activeSession = session;
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (session == null) {
				editor.clear();
			} else {
				editor.putString("token", session.authToken.token).putString("secret", session.authToken.secret);
			}
			editor.apply();
		}
	}
}

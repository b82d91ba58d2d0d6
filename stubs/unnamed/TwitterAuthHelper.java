/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient, which the
 * app imports under the name unnamed.TwitterAuthHelper. There is no Twitter server, so an
 * authorization asks, in a dialog on the activity, for the OAuth token and secret Twitter would
 * have issued; with both given, they become the active session (TwitterSessionStore) and the
 * callback hears success, as after a real sign-in. Cancel reports a failure. The stand-in
 * TwitterLoginButton signs in through this same dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;

public class TwitterAuthHelper {

	public void authorize(Activity activity, final GenericAsyncTask<TwitterSessionData> callback) {
		final EditText tokenField = new EditText(activity);
		tokenField.setHint("Twitter access token");
		final EditText secretField = new EditText(activity);
		secretField.setHint("Twitter access token secret");
		LinearLayout fields = new LinearLayout(activity);
		fields.setOrientation(LinearLayout.VERTICAL);
		fields.addView(tokenField);
		fields.addView(secretField);
		new AlertDialog.Builder(activity)
				.setTitle("Log in with Twitter")
				.setView(fields)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						signIn(callback, tokenField.getText().toString().trim(), secretField.getText().toString().trim());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						signIn(callback, "", "");
					}
				})
				.show();
	}

	/** No Twitter login screen is ever started, so no result belongs to this helper. */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private static void signIn(GenericAsyncTask<TwitterSessionData> callback, String token, String secret) {
		if (token.length() == 0 || secret.length() == 0) {
			callback.failure(new TwitterException("Twitter sign-in was cancelled"));
			return;
		}
		TwitterSessionData session = new TwitterSessionData(new TwitterAuthToken(token, secret));
		TwitterSessionStore.getInstance().setActiveSession(session);
		callback.success(new Result<TwitterSessionData>(session));
	}
}

/*
 * Volley error listener that logs each error through AppLog; the static showToast also shows the
 * error text as a long toast, but only in debug mode and with a non-null context and error.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

public class ErrorToastListener implements Response.ErrorListener {
	private static final String tag = ErrorToastListener.class.getName();

	public static void showToast(Context ctx, VolleyError error) {
		if (AppLog.debugMode && ctx!=null && error!=null) {
			Toast.makeText(ctx, "volleyErr:" + error.toString(), Toast.LENGTH_LONG).show();
		}
	}

	public void onErrorResponse(VolleyError error) {
		AppLog.error(tag, "volleyError", error);
	}
}

/*
 * Static HTTP status checks: isSuccessStatus accepts the whole 200 to 299 range (204 gives true,
 * 300 gives false), and isOkStatus accepts exactly 200.
 */
package unnamed;

import android.content.Context;

public abstract class HttpStatusHelper {
	public static final String TAG = HttpStatusHelper.class.getName();

	public abstract Context getContext();

	public static boolean isSuccessStatus(int httpCode) {
		int good = 200;
		return (httpCode >= good) && (httpCode <= 299);
	}

	public static boolean isOkStatus(int httpCode) {
		return httpCode == 200;
	}
}

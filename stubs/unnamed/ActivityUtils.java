/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), under the names the app's
 * Digits copies use; no registry serves it and its sign-in service can't be had here.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Hides the soft keyboard; finishes a screen. */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }
}

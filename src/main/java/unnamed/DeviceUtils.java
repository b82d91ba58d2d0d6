package unnamed;

import android.os.Build;

/**
 * Platform-level checks for the phonebook contact list.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The action bar SearchView and contact photo thumbnail URIs came with Honeycomb (API 11).
     */
    public static boolean isModernSearchSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * MenuItem action view expand/collapse (OnActionExpandListener, expandActionView) came with
     * Ice Cream Sandwich (API 14).
     */
    public static boolean isActionViewExpandSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}

/*
 * Checks that a bundle holds every listed key: a null bundle gives false, and an empty key list
 * with a non-null bundle gives true.
 */
package unnamed;

import android.os.Bundle;

public final class BundleUtils {
	public static boolean hasAllKeys(Bundle bundle, String... keys) {
		boolean next = false;
		if (bundle != null) {
			for (final String key : keys) {
				if (!bundle.containsKey(key)) {
					return next;
				}
			}
			next = true;
		}
		return next;
	}
}

/*
 * Resource string map that adds one entry: key 44 maps to the try-again confirmation string.
 */
package unnamed;

import android.content.res.Resources;

final class TryAgainStrings extends ResourceStringMap {
    TryAgainStrings(final Resources resources) {
        super(resources);
        messageIds.put(44, StringIds.dgts__try_again_confirmation);
    }
}

/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), under the names the app's
 * Digits copies use; no registry serves it and its sign-in service can't be had here.
 */
package unnamed;

import android.content.res.Resources;
import android.util.SparseIntArray;

/** Error messages from string resources, by error code. */
public class ResourceStringMap implements ErrorMessages {

    final SparseIntArray messageIds = new SparseIntArray();
    private final Resources resources;

    public ResourceStringMap(Resources resources) {
        this.resources = resources;
    }

    @Override
    public String getMessage(int code) {
        int id = messageIds.get(code);
        return id == 0 ? null : resources.getString(id);
    }
}

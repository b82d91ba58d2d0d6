/*
 * Mutable holder for a share's fields; share type defaults to "share" and security to FRIENDS, and
 * the other fields start null.
 */
package unnamed;

import com.lorrevex.aisteps.enums.Profile;
import com.lorrevex.aisteps.enums.Security;

public final class ShareDraft {
    public String shareType = "share";

    public Profile profile;

    public String title;

    public String text;

    public String link;

    public Security security = Security.FRIENDS;
}

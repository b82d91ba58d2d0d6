/*
 * An AlertDialog whose constructors choose between a numeric theme argument and the default theme;
 * the byte parameter only selects the overload.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

public final class ThemedAlertDialog extends AlertDialog {
    ThemedAlertDialog(Context context) {
        super(context, 3);
    }

    ThemedAlertDialog(Context context, byte ignored) {
        super(context);
    }
}

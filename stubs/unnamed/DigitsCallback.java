/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), under the names the app's
 * Digits copies use; no registry serves it and its sign-in service can't be had here.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/** The answer of a Digits call; a failure puts the screen's button back and says so. */
public abstract class DigitsCallback<T> {

    private final Context context;
    private final DigitsController controller;

    public DigitsCallback(Context context, DigitsController controller) {
        this.context = context;
        this.controller = controller;
    }

    public abstract void onSuccess(CallbackResult<T> result);

    public void failure() {
        controller.sendButton.updateText();
        Toast.makeText(context, controller.errorMessages.getMessage(44), Toast.LENGTH_LONG).show();
    }
}

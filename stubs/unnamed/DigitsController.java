/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), under the names the app's
 * Digits copies use; no registry serves it and its sign-in service can't be had here.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.EditText;

import com.digits.sdk.android.DigitsClient;
import com.digits.sdk.android.StateButton;

/** Submits what a Digits screen's field holds; the result goes to the receiver. */
public abstract class DigitsController {

    final ResultReceiver resultReceiver;
    final StateButton sendButton;
    final EditText editText;
    final DigitsClient digitsClient;
    final ErrorMessages errorMessages;

    DigitsController(ResultReceiver resultReceiver, StateButton sendButton, EditText editText,
            DigitsClient digitsClient, ErrorMessages errorMessages) {
        this.resultReceiver = resultReceiver;
        this.sendButton = sendButton;
        this.editText = editText;
        this.digitsClient = digitsClient;
        this.errorMessages = errorMessages;
    }

    abstract Uri getUri();

    public abstract void submit(Context context);

    boolean validateInput(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public void onCountryCodeClick() {
    }
}

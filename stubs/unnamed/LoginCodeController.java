/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), under the names the app's
 * Digits copies use; no registry serves it and its sign-in service can't be had here.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ResultReceiver;
import android.widget.EditText;

import com.digits.sdk.android.StateButton;

/** Sends the login code that Digits texted, for the request it answered. */
public final class LoginCodeController extends DigitsController {

    private final String phoneNumber;

    public LoginCodeController(ResultReceiver resultReceiver, StateButton sendButton, EditText codeEditText,
            String requestId, long userId, String phoneNumber) {
        super(resultReceiver, sendButton, codeEditText, PhoneAuth.getInstance().getClient(),
                new TryAgainStrings(sendButton.getContext().getResources()));
        this.phoneNumber = phoneNumber;
    }

    @Override
    Uri getUri() {
        return DigitsUris.LOGIN_CODE_URI;
    }

    @Override
    public void submit(Context context) {
        if (validateInput(editText.getText())) {
            sendButton.a();
            digitsClient.a().account(phoneNumber, editText.getText().toString(),
                    new DigitsCallback<com.twitter.sdk.android.core.models.User>(context, this) {
                        @Override
                        public void onSuccess(CallbackResult<com.twitter.sdk.android.core.models.User> result) {
                            sendButton.b();
                        }
                    });
        }
    }
}

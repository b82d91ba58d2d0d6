/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), under the names the app's
 * Digits copies use; no registry serves it and its sign-in service can't be had here.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ResultReceiver;
import android.widget.EditText;

import com.digits.sdk.android.CountryListSpinner;
import com.digits.sdk.android.StateButton;

/** Sends the typed phone number to Digits, which would text a code to it. */
public final class PhoneNumberController extends DigitsController {

    public PhoneNumberController(ResultReceiver resultReceiver, StateButton sendButton, EditText phoneEditText,
            CountryListSpinner countryCodeSpinner) {
        super(resultReceiver, sendButton, phoneEditText, PhoneAuth.getInstance().getClient(),
                new TryAgainStrings(sendButton.getContext().getResources()));
    }

    @Override
    Uri getUri() {
        return DigitsUris.LOGIN_CODE_URI;
    }

    @Override
    public void submit(Context context) {
        if (validateInput(editText.getText())) {
            sendButton.a();
            digitsClient.a().account(editText.getText().toString(), null,
                    new DigitsCallback<com.twitter.sdk.android.core.models.User>(context, this) {
                        @Override
                        public void onSuccess(CallbackResult<com.twitter.sdk.android.core.models.User> result) {
                            sendButton.b();
                        }
                    });
        }
    }
}

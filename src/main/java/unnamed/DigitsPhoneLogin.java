/*
 * Submits the code typed for a phone number to the login endpoint and, on success, gives the
 * resulting session to a session handler and reports back to the caller. The public constructor
 * takes the handler and client from PhoneAuth and builds retry messages from the button's
 * resources. submit then checks the field, calls the client, and after a short wait sends the
 * result and closes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.EditText;

import com.digits.sdk.android.DigitsClient;
import com.digits.sdk.android.StateButton;
import com.twitter.sdk.android.core.models.User;

public final class DigitsPhoneLogin extends DigitsController {

  final String phoneNumber;
  final SessionHandler<UserSession> callback;

  public DigitsPhoneLogin(ResultReceiver resultCallback, StateButton submitButton,
      EditText phoneEditText, String phoneNumber) {
    this(resultCallback, submitButton, phoneEditText, phoneNumber, PhoneAuth.getSessionHandler(),
        PhoneAuth.getInstance().getClient(),
        new TryAgainStrings(submitButton.getContext().getResources()));
  }

  private DigitsPhoneLogin(ResultReceiver resultReceiver, StateButton submitButton,
      EditText phoneEditText, String phoneNumber, SessionHandler<UserSession> callback,
      DigitsClient digitsClient, ErrorMessages tryAgainStrings) {
    super(resultReceiver, submitButton, phoneEditText, digitsClient, tryAgainStrings);
    this.phoneNumber = phoneNumber;
    this.callback = callback;
  }

  @Override
  final Uri getUri() {
    return DigitsUris.LOGIN_CODE_URI;
  }

  @Override
  public final void submit(final Context context) {
    if (validateInput(editText.getText())) {
      sendButton.a();
      ActivityUtils.hideKeyboard(context, editText);
      String password = editText.getText().toString();

      digitsClient.a().account(phoneNumber, password,
          new DigitsCallback<User>(context, this) {
            @Override
            public void onSuccess(CallbackResult<User> userResult) {
              UserSession result = UserSession.fromResult(userResult);
              callback.handle(result);
              sendButton.b();
              // The 1500 ms delay comes before result code 200 and the phone number are sent to
              // the receiver and the activity is finished. The context must be an Activity for
              // that cast.
              editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                  Bundle data = new Bundle();
                  data.putString("phone_number", phoneNumber);
                  resultReceiver.send(200, data);
                  ActivityUtils.finishActivity((Activity) context);
                }
              }, 1500L);
            }
          });
    }
  }
}

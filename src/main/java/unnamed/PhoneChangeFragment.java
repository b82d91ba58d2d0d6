package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.SmsWebService;
import com.lorrevex.aisteps.rest.entity.v3.MobileAndEmailCodesResponse;
import com.lorrevex.aisteps.ui.profile.std.PhoneVerificationActivity;
import com.lorrevex.aisteps.user.UserService;

import roboguice.fragment.RoboFragment;

/**
 * First step of changing the phone number: the new number is typed in and a verification code is
 * sent to it (and to the user's e-mail). The verification screen then takes over, and its result
 * goes straight back to whoever opened this screen.
 */
public class PhoneChangeFragment extends RoboFragment {

    private static final String TAG = PhoneChangeFragment.class.getSimpleName();

    @Inject
    private SmsWebService smsWebService;

    @Inject
    private UserService userService;

    private EditText numberEdit;

    private AlertDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        numberEdit = new EditText(getActivity());
        numberEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        numberEdit.setHint(R.string.msg_please_enter_phone_number);
        layout.addView(numberEdit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button sendButton = new Button(getActivity());
        sendButton.setText(R.string.confirm_label);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        layout.addView(sendButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private void sendCode() {
        final String mobile = numberEdit.getText().toString().trim();
        if (mobile.length() == 0) {
            Toast.makeText(getActivity(), R.string.msg_please_enter_phone_number, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = LoadingDialog.createLoadingDialog(getActivity(), R.string.sending_verification_code);
        progressDialog.setCancelable(false);
        progressDialog.show();
        smsWebService.sendMobileEmailCode(mobile, userService.getEmail(),
                new Response.Listener<MobileAndEmailCodesResponse>() {
                    @Override
                    public void onResponse(MobileAndEmailCodesResponse response) {
                        progressDialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        // The verification screen answers the screen that opened this one.
                        Intent intent = new Intent(getActivity(), PhoneVerificationActivity.class);
                        intent.putExtra(PhoneVerificationActivity.mobileNumberExtra, mobile);
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AppLog.error(TAG, "sendMobileEmailCode", error);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.reg_mobile_invalid, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}

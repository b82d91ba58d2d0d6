package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.SmsWebService;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.user.UserService;

import roboguice.fragment.RoboFragment;

/**
 * Second step of changing the phone number: the code sent to the new number is checked with the
 * server. A valid code ends the screen with RESULT_OK and the new number in PHONE_NUMBER_EXTRA.
 */
public class PhoneVerificationFragment extends RoboFragment {

    private static final String TAG = PhoneVerificationFragment.class.getSimpleName();

    private static final String ARG_MOBILE = "MOBILE_NUMBER_EXTRA";

    @Inject
    private SmsWebService smsWebService;

    @Inject
    private UserService userService;

    private EditText codeEdit;

    private AlertDialog progressDialog;

    public static PhoneVerificationFragment newInstance(String mobileNo) {
        PhoneVerificationFragment fragment = new PhoneVerificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MOBILE, mobileNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView info = new TextView(getActivity());
        info.setText(getString(R.string.verification_code_info, getArguments().getString(ARG_MOBILE)));
        layout.addView(info);

        codeEdit = new EditText(getActivity());
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(codeEdit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button confirmButton = new Button(getActivity());
        confirmButton.setText(R.string.confirm_label);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateCode();
            }
        });
        layout.addView(confirmButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private void validateCode() {
        final String mobile = getArguments().getString(ARG_MOBILE);
        String code = codeEdit.getText().toString().trim();
        progressDialog = LoadingDialog.createLoadingDialog(getActivity(), R.string.sending_verification_code);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Uri.Builder builder = Uri.parse("https://wg.vod.walkfit.example/rvil/rest/confcodeApi.php").buildUpon();
        builder.appendQueryParameter("action", "validate");
        builder.appendQueryParameter("mobile", mobile);
        builder.appendQueryParameter("email", userService.getEmail());
        builder.appendQueryParameter("code", code);
        builder.appendQueryParameter("format", "json");
        String url = builder.build().toString();
        // Retrying a code must reach the server, not an earlier cached answer.
        smsWebService.requestQueue.getCache().remove(url);
        smsWebService.requestQueue.add(new JacksonRequest<BaseStatusResponse>(url, BaseStatusResponse.class,
                new Response.Listener<BaseStatusResponse>() {
                    @Override
                    public void onResponse(BaseStatusResponse response) {
                        progressDialog.dismiss();
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        if (response.isOk()) {
                            Intent result = new Intent();
                            result.putExtra("PHONE_NUMBER_EXTRA", mobile);
                            activity.setResult(Activity.RESULT_OK, result);
                            activity.finish();
                        } else {
                            AlertDialogs.showMessageDialog(activity, R.string.verification_code_invalid);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AppLog.error(TAG, "validate code", error);
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        AlertDialogs.showMessageDialog(activity, R.string.no_internet_connection);
                    }
                }));
    }
}

/*
 * Response listener for the password-reset request sent by LoginActivity$4. On success it shows a
 * short toast through the activity held by that click listener.
 */
package com.lorrevex.aisteps.ui.activity;

import android.app.Activity;
import android.widget.Toast;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;

import unnamed.ActivityResponseListener;

final class LoginActivity$4$1 extends ActivityResponseListener<BaseStatusResponse> {

    LoginActivity$4$1(LoginActivity$4 clickListener, Activity activity) {
        super(activity);
        this.clickListener = clickListener;
    }

    @Override
    public final void onSuccess(BaseStatusResponse response) {
        // The response body is not inspected; any successful reply shows the same message.
        Toast.makeText(clickListener.activity,
                clickListener.activity.getText(R.string.password_change_sent_msg),
                Toast.LENGTH_SHORT).show();
    }

    final LoginActivity$4 clickListener;
}

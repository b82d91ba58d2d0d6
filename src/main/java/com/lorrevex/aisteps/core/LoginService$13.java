/*
 * Callback that DataPreloader runs once the post-login data has been fetched. It closes the
 * loading dialog and opens MainActivity as the root of a new task.
 */
package com.lorrevex.aisteps.core;

import android.content.Intent;

import com.lorrevex.aisteps.ui.activity.MainActivity;

import unnamed.PreloadCallback;

final class LoginService$13 extends PreloadCallback {
    final LoginService service;

    LoginService$13(final LoginService service) {
        this.service = service;
    }

    @Override
    public final void onPreloaded() {
        service.hideLoadingDialog();

        final Intent intent = new Intent(service.context, MainActivity.class);

        // CLEAR_TASK with NEW_TASK removes the login screens from the back stack, so Back from
        // MainActivity cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        service.context.startActivity(intent);
    }
}

/*
 * Confirms a finished sync with a message from the launching intent, and checkSuccess takes the
 * user back to the main screen.
 */
package com.lorrevex.aisteps.ui.blog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.user.UserService;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_sync_success)
public class SyncSuccessActivity extends BaseRoboFragmentActivity
{
    private static final String TAG = SyncSuccessActivity.class.getCanonicalName();
    @Inject
    private BlogWebService blogWebService;
    @InjectView(R.id.sys_success_sync_msg)
    private TextView successMessageView;
    @Inject
    private UserService userService;

    /**
     * Sends the RESET_LIST action as a broadcast first, then starts MainActivity with the two
     * launch flags combined.
     */
    public void checkSuccess(View view)
    {
        sendBroadcast(new Intent("RESET_LIST"));
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(67108864 | 268435456);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        getActionBar().setTitle(R.string.sync);
        // Shows EXTRA_SUCCESS_MESSAGE as sent by the caller; if the extra is missing the value is
        // null, and TextView shows it as empty text.
        this.successMessageView.setText(getIntent().getStringExtra("EXTRA_SUCCESS_MESSAGE"));
    }
}

/*
 * Broadcast receiver, registered by NavigationDrawerFragment in onResume, that turns app
 * broadcasts into updates of that fragment's panel. Each action is matched in turn: status resync
 * with recent chats, disabling the status widget when the network drops, refetching the balance,
 * re-enabling the pro switch, finishing the status sync, or a full panel refresh. It reads and
 * writes the fragment's package-visible fields directly, so it only acts once setupViews has
 * filled them.
 */
package com.lorrevex.aisteps.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.activity.MainActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;

import unnamed.AppLog;

public class OnlineStateListener extends BroadcastReceiver {
    final NavigationDrawerFragment fragment;

    public OnlineStateListener(NavigationDrawerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // proSwitch is null until setupViews has set the panel views used below.
        if (fragment.proSwitch == null) {
            return;
        }
        // Only the balance action is matched ignoring case; all the others must match exactly, and
        // an unknown action does nothing.
        if (intent.getAction().equals("RESET_LIST")) {
            fragment.userStatusWidget.onStatusSyncDone();
            fragment.userStatusWidget.refreshRecentChats();
        } else if (intent.getAction().equals("ACTION_NET_DISCONNECTED")) {
            fragment.userStatusWidget.setEnabledRecursive(fragment.userStatusWidget, false);
        } else if (intent.getAction().equalsIgnoreCase("com.lorrevex.aisteps.BALANCE_CHANGED")) {
            // The balance is refetched rather than read from the intent, and the pro or the
            // standard figure is chosen by the account selected when the reply arrives.
            fragment.userInfoWebService.getCurrentUserInfo(new Response.Listener<UserInfo>() {
                @Override
                public void onResponse(UserInfo userInfo) {
                    if(userInfo != null) {
                        if(fragment.userService.isProSelected()){
                            fragment.balance = userInfo.getAvailablePro();
                        } else {
                            fragment.balance = userInfo.getAvailableStd();
                        }

                        fragment.balanceNumberView.setText(String
                                .format(context.getString(R.string.ai_baks), fragment.balance));
                        // Scaled to two places half-up, as in refreshUserDisplay.
                        fragment.userService.setUserBalance(new BigDecimal(fragment.balance).setScale(2, RoundingMode.HALF_UP));

                        // getActivity may be null if the fragment was detached while the request
                        // ran; the cast requires the host to be a MainActivity.
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            ((MainActivity) activity).refreshCurrentFragment();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged, and the shown balance stays as it was.
                    AppLog.error(NavigationDrawerFragment.getLogTag(), "volleyError", error);
                }
            });
        } else if (intent.getAction().equals(NavigationDrawerFragment.ENABLE_SWITCHER_ACTION)) {
            NavigationDrawerFragment.getProSwitch(fragment).setEnabled(true);
        } else if (intent.getAction().equals(NavigationDrawerFragment.ENABLE_LIST_ACTION)) {
            fragment.userStatusWidget.onStatusSyncDone();
        } else if (intent.getAction().equals(NavigationDrawerFragment.UPDATE_PANEL_UI_ACTION)) {
            fragment.refreshUserDisplay();
        }
    }
}

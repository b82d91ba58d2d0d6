package com.lorrevex.aisteps.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import unnamed.AppLog;

/**
 * Turns the system's connectivity changes into the app's own broadcasts:
 * com.lorrevex.aisteps.NET_CONNECTED when the network comes back, and
 * com.lorrevex.aisteps.NET_DISCONNECTED plus ACTION_NET_DISCONNECTED when it is lost. Only a
 * change of state is announced, so changes between two networks send nothing, and of the
 * broadcast that Android repeats on registering only a missing network is announced.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    private static final String TAG = ConnectivityChangeReceiver.class.getName();

    private boolean connected;

    public ConnectivityChangeReceiver(Context context) {
        super();
        connected = isConnected(context);
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean nowConnected = isConnected(context);
        AppLog.debug(TAG, "connectivity changed, connected = " + nowConnected + " was " + connected);
        if (nowConnected == connected && (nowConnected || !isInitialStickyBroadcast())) {
            return;
        }
        connected = nowConnected;
        if (nowConnected) {
            context.sendBroadcast(new Intent("com.lorrevex.aisteps.NET_CONNECTED"));
        } else {
            context.sendBroadcast(new Intent("com.lorrevex.aisteps.NET_DISCONNECTED"));
            context.sendBroadcast(new Intent("ACTION_NET_DISCONNECTED"));
        }
    }
}

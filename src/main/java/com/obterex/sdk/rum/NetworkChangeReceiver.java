package com.obterex.sdk.rum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obterex.sdk.bi.utils.BiTool;

/**
 * Hears the system's connectivity broadcasts and tells ObterexRum when the active network's type
 * has changed since the last one it saw (the broadcast also comes when nothing changed).
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static NetworkChangeReceiver receiver;

    private String connectionType;

    private NetworkChangeReceiver(String connectionType) {
        this.connectionType = connectionType;
    }

    /** Registers the one receiver with the application, starting from the current network. */
    public static void initialize(Activity activity) {
        if (receiver != null) {
            return;
        }
        receiver = new NetworkChangeReceiver(BiTool.currentNetworkType());
        activity.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String current = BiTool.currentNetworkType();
        if (!current.equals(connectionType)) {
            String previous = connectionType;
            connectionType = current;
            ObterexRum.getInstance().onNetworkChange(previous, current);
        }
    }
}

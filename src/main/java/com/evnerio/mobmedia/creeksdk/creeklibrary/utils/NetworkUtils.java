/*
 * Reports whether the device has a connected active network. It can also show a short toast with
 * the localized network-error text when there is none.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvaialble(Context context) {
        // Never toasts.
        return isNetworkAvaialble(context, false);
    }

    /** @param toast whether to tell the viewer of a missing network */
    public static boolean isNetworkAvaialble(Context context, boolean toast) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as unavailable, not as an
        // error.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        boolean available = info != null && info.isConnected();
        if (!available && toast) {
            // The toast shows only on failure and only when asked for, so a passing check never
            // shows anything.
            ToastUtils.toastShort(context, LanguageUtils.getInstance().getString("gss_res_network_error"));
        }
        return available;
    }
}

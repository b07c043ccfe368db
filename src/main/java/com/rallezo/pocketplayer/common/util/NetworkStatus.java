/*
 * Answers connectivity questions from the active network reported by ConnectivityManager. A
 * missing service or no active network counts as offline.
 */
package com.rallezo.pocketplayer.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the current connection is Wi-Fi.
     */
    public static boolean isWifiOnly(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A mobile connection returns false, and so does a Wi-Fi network that is not yet
        // connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

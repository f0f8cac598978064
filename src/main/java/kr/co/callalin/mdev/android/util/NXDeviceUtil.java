/*
 * Static helper that asks ConnectivityManager about the active network.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device state checks.
 */
public class NXDeviceUtil {

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isAvailableNetwork(Context context) {
        // A null service, no active network, and an active but unconnected network all give false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}

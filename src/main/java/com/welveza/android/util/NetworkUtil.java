package com.welveza.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 *
 * Utility and helpers for interacting with network connectivity on Android.
 */
public class NetworkUtil {

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);    }

    public static boolean hasNetworkConnection(Context context) {
        return hasNetworkConnection(getConnectivityManager(context));
    }

    public static boolean hasNetworkConnection(ConnectivityManager connectivityManager) {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network. The network must
        // also be both connected and available.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    /**
     * The current network state of this device.
     */
    public enum NetworkState {

        /**
         * Neither a WIFI nor a mobile connection was found for this device.
         */
        UNKNOWN,

        /**
         * WIFI is connected on this device.
         */
        WIFI,

        /**
         * Cellular network (GPRS, EDGE, 3G, LTE, etc) is connected on this device.
         */
        MOBILE;

        /**
         * @param context Needed to accss the connectivity manager
         * @return The current network state
         */
        public static NetworkState get(Context context) {
            // The first connected match in the manager's list wins, so WIFI is not preferred over
            // MOBILE. Type names are compared case-insensitively.
            for (NetworkInfo info : getConnectivityManager(context).getAllNetworkInfo()) {
                if (info.getTypeName().equalsIgnoreCase("WIFI") && info.isConnected()) {
                    return WIFI;
                }
                if (info.getTypeName().equalsIgnoreCase("MOBILE") && info.isConnected()) {
                    return MOBILE;
                }
            }
            return UNKNOWN;
        }
    }

}

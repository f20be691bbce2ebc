/*
 * Answers whether the device has a network, using the application object as its context so callers
 * need none.
 */
package com.alteno.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alteno.AlteNoApplication;

public class ConnectivityReceiver {

    /**
     * True when the device's active network is connected or connecting.
     */
    public static boolean isConnected() {
        // Depends on AlteNoApplication.onCreate having run; before that, getInstance gives null.
        ConnectivityManager cm = (ConnectivityManager) AlteNoApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}

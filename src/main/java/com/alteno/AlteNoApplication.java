package com.alteno;

import android.app.Application;

/**
 * Holds the application context for code that has none of its own, such as
 * ConnectivityReceiver.isConnected().
 */
public class AlteNoApplication extends Application {

    private static AlteNoApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AlteNoApplication getInstance() {
        return mInstance;
    }
}

/*
 * Handles Firebase instance ID token refreshes: when the platform calls onTokenRefresh, the
 * current token is read from FirebaseInstanceId and handed to sendRegistrationToServer, which
 * stores it through SavePref under the Parameters.DEVICE_TOKEN key.
 */
package com.alteno.push;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.alteno.util.Parameters;
import com.alteno.util.SavePref;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    /**
     * Assigned from SavePref.getInstance on each refresh, so it stays null until onTokenRefresh
     * first runs.
     */
    SavePref prefStore;

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }
    /**
     * Stores the token in the app's preferences.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        prefStore = SavePref.getInstance(getApplicationContext());
        prefStore.setDeviceToken(Parameters.DEVICE_TOKEN, token);
    }

}

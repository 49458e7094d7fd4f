/*
 * Keeps the device's last known network state in a private preferences file, so other code can
 * read it without querying the system each time. checkAndActualizeState asks the connectivity
 * service for the active network and records available or disabled through saveState. getState
 * reads that value back and reports available when nothing has been stored yet.
 */
package com.pelnenia.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnenia.Trabajosandroid;
import com.pelnenia.constants.AppConstants;

public class ConnectionManager {

    public static String getState() {
        return Trabajosandroid.getAppContext().getSharedPreferences(AppConstants.K_PREFERENCES_KEY_CONNECTION_DATA, Context.MODE_PRIVATE).getString(AppConstants.K_PREFERENCES_KEY_CONNECTION_STATE, AppConstants.K_CONNECTION_AVAILABLE);
    }

    public static void checkAndActualizeState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so it is treated as disabled, the
        // same as a network that exists but is not connected.
        if (networkInfo != null && networkInfo.isConnected()) {
            System.out.println("!!!!! CONNECTION AVAILABLE");
            saveState(AppConstants.K_CONNECTION_AVAILABLE);
        } else {
            System.out.println("!!!!! CONNECTION DISABLED");
            saveState(AppConstants.K_CONNECTION_DISABLED);
        }
    }

    public static void saveState(String state) {
        Trabajosandroid.getAppContext().getSharedPreferences(AppConstants.K_PREFERENCES_KEY_CONNECTION_DATA, Context.MODE_PRIVATE).edit().putString(AppConstants.K_PREFERENCES_KEY_CONNECTION_STATE, state).commit();
    }
}

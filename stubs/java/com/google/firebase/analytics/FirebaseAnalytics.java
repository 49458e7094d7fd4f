// Sustituto de Firebase Analytics: el cliente servido necesita los plugins de Google y habla con
// sus servidores, cosa que estas máquinas no deben hacer. Solo escribe en el log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("Analytics", "evento " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        Log.d("Analytics", "pantalla " + screenName);
    }
}

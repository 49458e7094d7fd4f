// Sustituto de Firebase Crashlytics: el cliente servido necesita los plugins de Google y habla con
// sus servidores, cosa que estas máquinas no deben hacer. Solo escribe en el log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.d("Crashlytics", "recogida de fallos: " + enabled);
    }

    public void recordException(Throwable throwable) {
        Log.e("Crashlytics", "excepción registrada", throwable);
    }
}

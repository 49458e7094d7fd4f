// Sustituto de la librería DroidNet (no se sirve en los registros): escucha CONNECTIVITY_CHANGE
// en el contexto de la aplicación y avisa a los oyentes cuando cambia el estado de la red.
package com.droidnet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class DroidNet {
    private static DroidNet instance;
    private final Context context;
    private final List<DroidListener> listeners = new ArrayList<>();
    private boolean conectado;

    private DroidNet(Context context) {
        this.context = context.getApplicationContext();
        conectado = estaConectado();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean nuevo = estaConectado();
                if (nuevo == conectado) return;
                conectado = nuevo;
                for (DroidListener listener : new ArrayList<>(listeners))
                    listener.onInternetConnectivityChanged(nuevo);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // Cada llamada crea el vigilante para la aplicación dada (una vez por proceso en el dispositivo).
    public static DroidNet init(Context context) {
        instance = new DroidNet(context);
        return instance;
    }

    public static DroidNet getInstance() {
        return instance;
    }

    public void addInternetConnectivityListener(DroidListener listener) {
        listeners.add(listener);
    }

    public void removeAllInternetConnectivityChangeListeners() {
        listeners.clear();
    }

    private boolean estaConectado() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

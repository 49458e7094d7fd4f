// Sustituto de la librería DroidNet (no se sirve en los registros): oyente de cambios de conectividad.
package com.droidnet;

public interface DroidListener {
    void onInternetConnectivityChanged(boolean isConnected);
}

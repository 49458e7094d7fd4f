package com.pelnenia.request;

import com.android.volley.NoConnectionError;

/**
 * NoConnectionError que recuerda el método de la petición, para que los GET fallidos no muestren
 * diálogo.
 */
public class CustomNoConnectionError extends NoConnectionError {
    private final int method;

    public CustomNoConnectionError(Throwable reason, int method) {
        super(reason);
        this.method = method;
    }

    public int getMethod() {
        return method;
    }
}

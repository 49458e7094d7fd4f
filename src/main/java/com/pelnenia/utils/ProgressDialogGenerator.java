package com.pelnenia.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Crea el diálogo de carga sin mostrarlo: quien lo pide llama a show() y a dismiss().
 */
public class ProgressDialogGenerator {

    public static ProgressDialog generate(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Cargando...");
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}

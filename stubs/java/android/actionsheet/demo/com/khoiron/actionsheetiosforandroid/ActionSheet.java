// Sustituto de la librería ActionSheet (no se sirve en los registros): muestra las opciones en un
// diálogo de lista con título y botón de cancelar, y devuelve la opción elegida y su posición.
package android.actionsheet.demo.com.khoiron.actionsheetiosforandroid;

import android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.Interface.ActionSheetCallBack;
import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

public class ActionSheet {
    private final Context context;
    private final List<String> opciones;
    private String titulo;
    private String tituloCancelar;

    public ActionSheet(Context context, List<String> opciones) {
        this.context = context;
        this.opciones = opciones;
    }

    public ActionSheet setTitle(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public ActionSheet setCancelTitle(String tituloCancelar) {
        this.tituloCancelar = tituloCancelar;
        return this;
    }

    public void create(final ActionSheetCallBack callBack) {
        final String[] items = opciones.toArray(new String[0]);
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setItems(items, (dialog, which) -> callBack.data(items[which], which))
                .setNegativeButton(tituloCancelar, null)
                .show();
    }
}

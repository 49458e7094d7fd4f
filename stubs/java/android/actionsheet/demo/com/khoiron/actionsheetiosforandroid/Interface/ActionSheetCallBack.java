// Sustituto de la librería ActionSheet (no se sirve en los registros): recibe la opción elegida.
package android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.Interface;

public interface ActionSheetCallBack {
    void data(String data, int position);
}

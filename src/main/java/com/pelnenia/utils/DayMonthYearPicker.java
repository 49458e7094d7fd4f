/*
 * Wraps a DatePicker in an AlertDialog. build creates both the picker and the dialog, so it must
 * run before show or any getter. The getters read the picker's current values, so calling them
 * from positiveListener yields the user's choice.
 */
package com.pelnenia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * Diálogo para elegir día, mes y año. Los meses van de 0 a 11, como en Calendar.
 */
public class DayMonthYearPicker {

    private Activity activity;
    private AlertDialog dialog;
    private DatePicker datePicker;

    public DayMonthYearPicker(Activity activity) {
        this.activity = activity;
    }

    public void build(int day, int month, int year, DialogInterface.OnClickListener positiveListener,
                      DialogInterface.OnClickListener negativeListener) {
        datePicker = new DatePicker(activity);
        // DatePicker.init takes year, month and day, the reverse of build's parameter order. The
        // null means no change listener.
        datePicker.init(year, month, day, null);
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Elige una fecha")
                .setView(datePicker)
                .setPositiveButton("Aceptar", positiveListener)
                .setNegativeButton("Cancelar", negativeListener)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public int getSelectedDay() {
        return datePicker.getDayOfMonth();
    }

    public int getSelectedMonth() {
        return datePicker.getMonth();
    }

    public int getSelectedYear() {
        return datePicker.getYear();
    }
}

/*
 * Builds a dialog with a month wheel and a year wheel side by side, then reads the chosen values
 * back after the user answers it. build creates both pickers and the dialog, so it must run before
 * show or any getter, which read those fields. The listeners passed to build decide what Aceptar
 * and Cancelar do, and they can query the getters because the pickers live as long as this object.
 */
package com.pelnenia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Diálogo para elegir mes y año. Los meses van de 0 a 11, como en Calendar; los años, de hace 70
 * años al actual.
 */
public class MonthYearPicker {

    private static final String[] MONTH_SHORT_NAMES = {"Ene", "Feb", "Mar", "Abr", "May", "Jun",
            "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"};

    private Activity activity;
    private AlertDialog dialog;
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;

    public MonthYearPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * month is a 0-based index as in Calendar, so 4 shows May. The year wheel only offers the
     * current year and the 70 before it.
     */
    public void build(int month, int year, DialogInterface.OnClickListener positiveListener,
                      DialogInterface.OnClickListener negativeListener) {
        monthPicker = new NumberPicker(activity);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(MONTH_SHORT_NAMES);
        monthPicker.setValue(month);

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker = new NumberPicker(activity);
        // If the current year is Y, the wheel runs from Y-70 to Y, which is 71 values.
        yearPicker.setMinValue(currentYear - 70);
        yearPicker.setMaxValue(currentYear);
        yearPicker.setValue(year);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        dialog = new AlertDialog.Builder(activity)
                .setTitle("Elige mes y año")
                .setView(layout)
                .setPositiveButton("Aceptar", positiveListener)
                .setNegativeButton("Cancelar", negativeListener)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public int getSelectedMonth() {
        return monthPicker.getValue();
    }

    /**
     * The month wheel is limited to 0..11, matching the 12 names, so the index is always in range:
     * value 11 gives Dic.
     */
    public String getSelectedMonthShortName() {
        return MONTH_SHORT_NAMES[monthPicker.getValue()];
    }

    public int getSelectedYear() {
        return yearPicker.getValue();
    }
}

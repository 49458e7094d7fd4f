/*
 * Central place for the app's dialogs and for the saved country code. A lifecycle callback keeps
 * resumedActivity pointing at the activity on screen. Each dialog method finds its host through
 * getDialogActivity and does nothing when there is none. The country id is stored as text:
 * setDeviceLanguageCode writes it, getDeviceCountryCode parses it with a default, and
 * getDeviceCountryName resolves it against CountryUtils.getAllCountries.
 */
package com.pelnenia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.search.CoverLetterFragment;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Country;
import com.pelnenia.model.JobOffer;

/**
 * Diálogos de la app y el país elegido (guardado como "language"). Los diálogos pedidos con el
 * contexto de la aplicación se muestran en la actividad que está en pantalla.
 */
public class IOUtils {

    /**
     * Only onActivityResumed sets this, so it follows whichever activity resumed last. It is
     * cleared when that same activity is destroyed, so a finished activity is never used to show
     * dialogs.
     */
    private static Activity resumedActivity = null;

    /**
     * Sigue la actividad en pantalla. Trabajosandroid.onCreate lo registra.
     */
    public static final Application.ActivityLifecycleCallbacks activityTracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // Example: A resumes, then B resumes, so the field holds B; destroying A later leaves
            // B in place.
            resumedActivity = activity;
            // El aviso de sin conexión va sobre la pantalla que vuelve a verse, no sobre la última creada.
            Trabajosandroid.setCurrentActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The identity check clears the field only for the tracked activity. If it is
            // destroyed and nothing else resumes, the field stays null and dialogs requested with
            // a non-Activity context are skipped.
            if (resumedActivity == activity) {
                resumedActivity = null;
            }
        }

        // The remaining callbacks do nothing; only resume and destroy change the tracked activity.
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    private static Activity getDialogActivity(Context context) {
        // An Activity context is used directly, even if it is not on screen. Any other context,
        // such as the application's, falls back to the tracked activity.
        return (context instanceof Activity) ? (Activity) context : resumedActivity;
    }

    public static void createErrorDialog(Context context, String title, String message) {
        Activity activity = getDialogActivity(context);
        // With no activity the dialog is dropped silently, and the caller gets no signal.
        if (activity == null) {
            return;
        }
        // A null listener on the positive button means it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Aceptar", null)
                .show();
    }

    /**
     * El botón negativo solo cierra el diálogo.
     */
    public static void createConfirmDialog(Context context, String title, String message, String positiveText,
                                           String negativeText, DialogInterface.OnClickListener positiveListener) {
        Activity activity = getDialogActivity(context);
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, null)
                .show();
    }

    /**
     * Tras inscribirse en una oferta: aceptar abre CoverLetterFragment para mejorar la candidatura.
     * Solo se muestra sobre MainActivity, que es donde se ven las ofertas.
     */
    public static void createOfferAppliedDialog(Context context, final JobOffer jobOffer) {
        final Activity activity = getDialogActivity(context);
        // instanceof is false for null, so this single test covers both the no-activity case and a
        // screen other than MainActivity.
        if (!(activity instanceof MainActivity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("¡Inscripción realizada!")
                .setMessage("Tu candidatura se ha enviado correctamente. ¿Quieres mejorarla añadiendo una carta de presentación?")
                .setPositiveButton("Mejorar candidatura", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // jobOffer is captured as final, so the click uses the offer passed into
                        // this call.
                        CoverLetterFragment coverLetterFragment = CoverLetterFragment.newInstance();
                        coverLetterFragment.setJobOffer(jobOffer);
                        // The cast holds because of the earlier instanceof check. The fragment
                        // replaces what is in frame_layout and goes on the back stack, so Back
                        // returns to the previous screen.
                        FragmentTransaction ft = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.frame_layout, coverLetterFragment);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                })
                .setNegativeButton("Ahora no", null)
                .show();
    }

    /**
     * Returns the raw stored string, which is the country id text written by
     * setDeviceLanguageCode.
     */
    public static String getDeviceLanguageCode(Context context) {
        return new PreferenceManager(context).getStringValue(AppConstants.K_PREFERENCES_KEY_LANGUAGE);
    }

    public static void setDeviceLanguageCode(Context context, int code) {
        // The int is stored as text, for example 5 becomes "5".
        new PreferenceManager(context).saveStringValue(AppConstants.K_PREFERENCES_KEY_LANGUAGE, String.valueOf(code));
    }

    /**
     * El país de búsquedas y alertas; España (K_DEFAULT_COUNTRY) mientras no hay ninguno guardado.
     */
    public static int getDeviceCountryCode(Context context) {
        String code = getDeviceLanguageCode(context);
        // An empty stored value gives K_DEFAULT_COUNTRY. Otherwise the text is parsed, so "3"
        // gives 3, and non-numeric text throws NumberFormatException.
        return code.isEmpty() ? AppConstants.K_DEFAULT_COUNTRY : Integer.parseInt(code);
    }

    public static String getDeviceCountryName(Context context) {
        int code = getDeviceCountryCode(context);
        // A linear search over the cached countries, available ones first, where the first match
        // wins. It returns "" when the id is not among the cached countries.
        for (Country country : CountryUtils.getAllCountries()) {
            if (country.getIdcountry() == code) {
                return country.getNamecountry();
            }
        }
        return "";
    }
}

package com.pelnenia.utils;

import android.content.Context;

import com.pelnenia.constants.AppConstants;
import com.pelnenia.manager.PreferenceManager;

/**
 * La sesión es el token y el usuario que guardan el login y el registro. logoutUser solo la borra:
 * quien lo llama abre después la pantalla que toque.
 */
public class RequestUtils {

    private static final String[] SESSION_KEYS = {AppConstants.K_PREFERENCES_KEY_TOKEN, AppConstants.K_PREFERENCES_KEY_USERID, AppConstants.K_PREFERENCES_KEY_NICK, AppConstants.K_PREFERENCES_KEY_ISVERIFIED, AppConstants.K_PREFERENCES_KEY_CURRICULUM};

    public static boolean isUserLogged(Context context) {
        return !getLoggedUserToken(context).isEmpty();
    }

    public static String getLoggedUserToken(Context context) {
        return new PreferenceManager(context).getStringValue(AppConstants.K_PREFERENCES_KEY_TOKEN);
    }

    public static void logoutUser(Context context) {
        PreferenceManager preferenceManager = new PreferenceManager(context);
        for (String key : SESSION_KEYS) {
            preferenceManager.saveStringValue(key, "");
        }
    }
}

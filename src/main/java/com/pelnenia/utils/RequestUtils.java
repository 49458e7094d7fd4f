package com.pelnenia.utils;

import android.content.Context;

import com.pelnenia.manager.PreferenceManager;

/**
 * La sesión es el token y el usuario que guardan el login y el registro. logoutUser solo la borra:
 * quien lo llama abre después la pantalla que toque.
 */
public class RequestUtils {

    private static final String[] SESSION_KEYS = {"token", "userid", "nick", "isverified", "cvdata"};

    public static boolean isUserLogged(Context context) {
        return !getLoggedUserToken(context).isEmpty();
    }

    public static String getLoggedUserToken(Context context) {
        return new PreferenceManager(context).getStringValue("token");
    }

    public static void logoutUser(Context context) {
        PreferenceManager preferenceManager = new PreferenceManager(context);
        for (String key : SESSION_KEYS) {
            preferenceManager.saveStringValue(key, "");
        }
    }
}

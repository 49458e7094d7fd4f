/*
 * Lazily created holder for a preferences file opened from the application context that stores and
 * reads a user identifier. The constructor fills the static preferences and editor fields, so an
 * instance must exist before getUserId or setUserId use them.
 */
package com.pelnenia.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenia.Trabajosandroid;

public class SharedPreferencesManager {


    private static SharedPreferencesManager sharedPreferencesManager;

    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor sharedPreferencesEditor;

    private static String USER_ID_KEY = "token_id";
    public static String EMPTY = "emptyValue";
    public static String NULL = "nullValue";

    public SharedPreferencesManager() {
        sharedPreferences = Trabajosandroid.getAppContext().getSharedPreferences("TrabajosPreferences", Context.MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();
    }

    public static SharedPreferencesManager getInstance() {
        if(sharedPreferencesManager == null){
            sharedPreferencesManager = new SharedPreferencesManager();
        }
        return sharedPreferencesManager;
    }

    //region Getters

    public String getUserId(){
        // With nothing stored under token_id the getter returns "1", not null.
        return sharedPreferences.getString(USER_ID_KEY, "1");
    }
    //endregion

    //region Setters

    public void setUserId(String userId){
        // commit writes synchronously on the calling thread before returning.
        sharedPreferencesEditor.putString(USER_ID_KEY, userId).commit();
    }
    //endregion

}

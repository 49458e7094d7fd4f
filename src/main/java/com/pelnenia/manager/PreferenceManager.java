/*
 * Wraps one private SharedPreferences file with typed save and read helpers plus a first-launch
 * flag. The constructor opens the file and creates a single editor that every save method reuses,
 * committing synchronously after each put. A read of an absent key returns "", false or 0 by type.
 */
package com.pelnenia.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

	int PRIVATE_MODE = Context.MODE_PRIVATE;

	SharedPreferences pref;

	SharedPreferences.Editor editor;

	Context _context;
	
	private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

	public PreferenceManager(Context context) {
		this._context = context;
		pref = _context
				.getSharedPreferences("trabajospreffile", PRIVATE_MODE);
		editor = pref.edit();
	}

	public void saveStringValue(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public String getStringValue(String key) {
		return pref.getString(key, "");
	}
	
	public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }
	
	 public boolean isFirstTimeLaunch() {
	        // Defaults to true, so a fresh install reports a first launch until
	        // setFirstTimeLaunch(false) is stored.
	        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
	    }
	 
	 public void saveBooleanValue(String key, boolean value) {
			editor.putBoolean(key, value);
			editor.commit();
		 }

	 
	  public boolean getBooleanValue(String key) {
			return pref.getBoolean(key, false);
		 }


    public int getIntValue(String key) {
        return pref.getInt(key, 0);
    }

    public void saveIntValue(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }
}

package com.driver.funnflydriver.Common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one store of settings and of the signed-in driver. set stages a value, commit stores
 * what was staged, get gives the stored string or "" when there is none.
 */
public class Preferences {

    private static final String PREF_NAME = "driver";

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String get(String key) {
        return preferences.getString(key, "");
    }

    public void set(String key, String value) {
        editor.putString(key, value);
    }

    public void commit() {
        editor.commit();
    }
}

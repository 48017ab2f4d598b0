/*
 * Reads and writes single values in one private preferences file.
 */
package com.quarario.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {
    private static final String PREF_NAME = "status_saver_pref";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static Object getPreference(Context context, String key, Object defaultValue) {
        // Reading through getAll returns the value with the type it was stored as. The default is
        // used only when the key is absent.
        Object value = getPreferences(context).getAll().get(key);
        return value != null ? value : defaultValue;
    }

    public static void setPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Integer) {
            // Only Integers keep their type. Anything else is stored as its String.valueOf text,
            // so storing true gives back the string "true".
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static void clearPreference(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}

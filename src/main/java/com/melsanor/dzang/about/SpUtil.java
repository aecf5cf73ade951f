/*
 * Reads and writes private SharedPreferences by file name and key. Every write goes through apply,
 * so it is visible to reads at once and saved to disk in the background.
 */
package com.melsanor.dzang.about;

import android.content.Context;
import android.content.SharedPreferences;

/** Preferences by (file, key): the one preference store; PreferenceUtil and PrefsHelper point here. */
public class SpUtil {

    private static SharedPreferences sp(Context context, String file) {
        // Android keeps one SharedPreferences object per file name, so looking it up on every call
        // does not reload the file.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        // Each getter must match the type the key was written with. Reading a key as another type
        // throws ClassCastException, for example getBoolean on a key stored by putString.
        return sp(context, file).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        sp(context, file).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String file, String key, long def) {
        return sp(context, file).getLong(key, def);
    }

    public static void putLong(Context context, String file, String key, long value) {
        sp(context, file).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String def) {
        return sp(context, file).getString(key, def);
    }

    public static void putString(Context context, String file, String key, String value) {
        sp(context, file).edit().putString(key, value).apply();
    }
}

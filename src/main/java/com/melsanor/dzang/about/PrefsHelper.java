/*
 * Wraps SpUtil for the "app_info" file: an instance reads booleans from that file, while the
 * static getString reads any file it is given.
 */
package com.melsanor.dzang.about;

import android.content.Context;

/** Points at SpUtil; an instance reads the app's "app_info" file (where UpdateManager keeps its flags). */
public class PrefsHelper {
    public static final String FILE = "app_info";
    private final Context context;

    private PrefsHelper(Context context) {
        // Keeps the application context so an instance does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static PrefsHelper getInstance(Context context) {
        // Returns a new instance per call; instances share no state because every read goes to
        // SpUtil.
        return new PrefsHelper(context);
    }

    public boolean getBoolean(String key, boolean def) {
        return SpUtil.getBoolean(context, FILE, key, def);
    }

    public static String getString(Context context, String file, String key, String def) {
        return SpUtil.getString(context, file, key, def);
    }
}

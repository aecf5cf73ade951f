/*
 * Forwards boolean and string reads unchanged to SpUtil with the same file, key and default, so
 * both classes read the same stored values.
 */
package com.melsanor.dzang.about;

import android.content.Context;

/** Points at SpUtil. */
public class PreferenceUtil {

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return SpUtil.getBoolean(context, file, key, def);
    }

    public static String getString(Context context, String file, String key, String def) {
        return SpUtil.getString(context, file, key, def);
    }
}

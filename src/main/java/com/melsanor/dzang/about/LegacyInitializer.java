/*
 * Logs one debug line under the tag "LegacyInitializer" and does nothing else.
 */
package com.melsanor.dzang.about;

import android.util.Log;

/** Setup for Android below Lollipop; it only logs. */
public class LegacyInitializer {

    public static void init() {
        Log.d("LegacyInitializer", "init");
    }
}

package com.melsanor.dzang.about;

import android.util.Log;

/** Setup for Android below Lollipop; the first commit shows no work for it beyond the log line. */
public class LegacyInitializer {

    public static void init() {
        Log.d("LegacyInitializer", "init");
    }
}

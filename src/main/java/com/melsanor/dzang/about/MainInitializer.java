package com.melsanor.dzang.about;

import android.content.Context;
import android.util.Log;

/** Main-process step of onCreate; the first commit shows no work for it beyond the log line. */
public class MainInitializer {

    public static void init(Context context) {
        Log.d("MainInitializer", "init: " + context.getPackageName());
    }
}

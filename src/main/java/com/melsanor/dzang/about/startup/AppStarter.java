package com.melsanor.dzang.about.startup;

import android.content.Context;
import android.util.Log;

/** Main-process step of attach; the first commit shows no work for it beyond the log line. */
public class AppStarter {

    public static void start(Context context) {
        Log.d("AppStarter", "start: " + context.getPackageName());
    }
}

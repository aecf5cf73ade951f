/*
 * Two start-up steps that each write one debug log line with the package name and change no state.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

/** First two steps of onCreate; each only logs. */
public class AppSetup {

    public static void setup(Context context) {
        Log.d("AppSetup", "setup: " + context.getPackageName());
    }

    public static void prepare(Context context) {
        Log.d("AppSetup", "prepare: " + context.getPackageName());
    }
}

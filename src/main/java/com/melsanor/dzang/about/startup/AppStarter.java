/*
 * Logs the package name at debug level under the "AppStarter" tag and has no other effect.
 */
package com.melsanor.dzang.about.startup;

import android.content.Context;
import android.util.Log;

/** Main-process step of attach; it only logs. */
public class AppStarter {

    public static void start(Context context) {
        Log.d("AppStarter", "start: " + context.getPackageName());
    }
}

/*
 * Logs the package name at debug level and returns without starting anything.
 */
package com.melsanor.dzang.about;

import android.content.Context;
import android.util.Log;

/** Main-process background step; it starts no service and only logs. */
public class ServiceStarter {

    public static void start(Context context) {
        Log.d("ServiceStarter", "start: " + context.getPackageName());
    }
}

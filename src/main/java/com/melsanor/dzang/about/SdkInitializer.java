/*
 * Logs the package name at debug level and does nothing else.
 */
package com.melsanor.dzang.about;

import android.content.Context;
import android.util.Log;

/** SDK components set up during attach; it only logs. */
public class SdkInitializer {

    public static void init(Context context) {
        Log.d("SdkInitializer", "init: " + context.getPackageName());
    }
}

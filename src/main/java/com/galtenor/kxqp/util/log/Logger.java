/*
 * Wraps debug logging behind a static switch; once enabled is false, log calls write nothing.
 */
package com.galtenor.kxqp.util.log;

import android.util.Log;

/** Library-side debug log; the attach step switches it off. */
public class Logger {

    public static boolean enabled = true;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}

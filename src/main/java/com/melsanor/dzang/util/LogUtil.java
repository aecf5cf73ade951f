/*
 * Thin static wrappers over android.util.Log at the debug, info, warn and error levels. They add
 * no filtering or formatting, so every call reaches Log with the given tag and message.
 */
package com.melsanor.dzang.util;

import android.util.Log;

/** The app's log lines, by level; debug and log are spellings of d. */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

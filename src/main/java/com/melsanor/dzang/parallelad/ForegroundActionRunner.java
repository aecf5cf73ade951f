/*
 * Drops the task when the activity is null, finishing or destroyed; otherwise it runs the task at
 * once on the UI thread or posts it there.
 */
package com.melsanor.dzang.parallelad;

import android.app.Activity;

/** Runs a task on an activity's UI thread while that activity is still alive. */
public class ForegroundActionRunner {

    public static void runTaskIfCurrent(Activity activity, Runnable task) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(task);
        }
    }
}

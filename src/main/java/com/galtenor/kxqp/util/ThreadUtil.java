/*
 * Runs tasks on the main thread now, after a delay or when it goes idle, or on a shared background
 * pool; the remaining methods only forward to post or postBackground.
 */
package com.galtenor.kxqp.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Main-thread, delayed, idle and background runs; the other spellings point at these four. */
public class ThreadUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A cached pool makes new threads as needed and reuses idle ones, so tasks do not wait for a
     * free thread.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void post(Runnable task) {
        // Even when called on the main thread, the task runs later, after the current message
        // finishes.
        MAIN.post(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        MAIN.postDelayed(task, delayMs);
    }

    /** Runs once, the next time the main thread has nothing else to do. */
    public static void postIdle(Runnable task) {
        // Returning false removes the idle handler after its first run, so the task runs only
        // once.
        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
            task.run();
            return false;
        });
    }

    public static void postBackground(Runnable task) {
        BACKGROUND.execute(task);
    }

    public static void postMain(Runnable task) {
        post(task);
    }

    public static void runOnMainThread(Runnable task) {
        post(task);
    }

    public static void runOnUiThread(Runnable task) {
        post(task);
    }

    public static void runInBackground(Runnable task) {
        postBackground(task);
    }

    public static void runOnBackground(Runnable task) {
        postBackground(task);
    }

    public static void runOnWorkerThread(Runnable task) {
        postBackground(task);
    }
}

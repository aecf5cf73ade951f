// Stand-in for the native crash handler library (com.github.nativehandler, not served by any
// registry): no native code here, so it catches Java crashes instead, writes each trace to
// files/crash/<time>.txt and hands the crash on to the handler that was there before.
package com.github.nativehandler;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class NativeCrashHandler {
    private static final NativeCrashHandler INSTANCE = new NativeCrashHandler();
    private boolean installed;

    public static NativeCrashHandler getInstance() {
        return INSTANCE;
    }

    /** Installs the handler once per process. */
    public synchronized void registerForNativeCrash(Context context) {
        if (installed) return;
        installed = true;
        File dir = new File(context.getFilesDir(), "crash");
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            dir.mkdirs();
            try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".txt")))) {
                error.printStackTrace(out);
            } catch (Exception ignored) {
            }
            if (previous != null) previous.uncaughtException(thread, error);
        });
    }
}

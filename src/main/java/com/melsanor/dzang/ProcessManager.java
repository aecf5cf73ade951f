/*
 * Singleton whose per-process step only logs the current process name; Application.getProcessName
 * needs API 28, and nothing else is read or stored.
 */
package com.melsanor.dzang;

import android.app.Application;
import android.util.Log;

/** Per-process step run at the end of attach in every process. */
public class ProcessManager {

    private static final ProcessManager INSTANCE = new ProcessManager();

    public static ProcessManager getInstance() {
        return INSTANCE;
    }

    public void initProcess(Application application) {
        Log.d("ProcessManager", "initProcess: " + Application.getProcessName());
    }
}

package com.melsanor.dzang.parallelad.banner;

import android.content.Context;
import android.util.Log;

/** Process-level steps of the parallel ad loading; the first commit shows no work for them beyond the log line. */
public class ParallelAdLoader {

    private static final String TAG = "ParallelAdLoader";

    public void init(Context context) {
        Log.d(TAG, "init: " + context);
    }

    public void start(Context context) {
        Log.d(TAG, "start: " + context);
    }
}

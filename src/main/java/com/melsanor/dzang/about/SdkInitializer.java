package com.melsanor.dzang.about;

import android.content.Context;
import android.util.Log;

/** SDK components set up during attach; the first commit shows no work for it beyond the log line. */
public class SdkInitializer {

    public static void init(Context context) {
        Log.d("SdkInitializer", "init: " + context.getPackageName());
    }
}

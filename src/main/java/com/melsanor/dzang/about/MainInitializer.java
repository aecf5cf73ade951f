/*
 * Logs the package name, then has XiaoManConfig load its configuration with the given context; it
 * keeps no state.
 */
package com.melsanor.dzang.about;

import android.content.Context;
import android.util.Log;

import com.melsanor.dzang.parallelad.banner.XiaoManConfig;

/** Main-process step of onCreate: loads the earning config. */
public class MainInitializer {

    public static void init(Context context) {
        Log.d("MainInitializer", "init: " + context.getPackageName());
        XiaoManConfig.load(context);
    }
}

/*
 * Builds paths for dynamic jars inside the app's private dynamic_jars directory and tells whether
 * a jar file is present there.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;

import java.io.File;

/** Where the dynamic ad-SDK jars are kept (app_dynamic_jars) and whether one is there to load. */
public class InitialData {

    /** Jars skipped by the last loading pass. */
    public static int skippedJarCount;

    public static boolean checkNeedLoadJar(Context context, String jarName) {
        // Only the unversioned top-level path is checked; a missing file or a directory gives
        // false.
        return new File(getJarPath(context, jarName, null)).isFile();
    }

    /** The jar's file, under a version folder when a version is given. */
    public static String getJarPath(Context context, String jarName, String version) {
        // getDir prefixes the name with app_ and creates the directory when it does not exist.
        File dir = context.getDir("dynamic_jars", Context.MODE_PRIVATE);
        return new File(version == null ? dir : new File(dir, version), jarName).getPath();
    }
}

/*
 * Turns the version code reported by DualaidApkInfoUser into a decimal string, e.g. 105 becomes
 * "105".
 */
package com.melsanor.dzang;

import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

/** The app's version code as text. */
public class AppVersion {

    public static String getVersion(Context context) {
        return String.valueOf(DualaidApkInfoUser.getCurrentApkVersion(context));
    }
}

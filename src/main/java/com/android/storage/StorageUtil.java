/*
 * Returns the byte size of the installed base apk file, read from the file system on each call.
 */
package com.android.storage;

import android.content.Context;

import java.io.File;

/** Storage sizes of the app. */
public class StorageUtil {

    /** Size in bytes of the app's own (main) package file, 0 when it cannot be read. */
    public static long getMainPkgSize(Context context) {
        return new File(context.getApplicationInfo().sourceDir).length();
    }
}

/*
 * Holds one lazily built XiaoManOperation for the process, gates use of the SDK on the OS version,
 * and sends a BI show event tagged with the user id and spot id.
 */
package com.melsanor.dzang.parallelad.banner;

import android.content.Context;
import android.os.Build;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.baseinterface.XiaoManOperation;

/** Reaches the earning SDK (XiaoManOperation) and reports its entry's exposure. */
public class XiaoManHelper {
    private static XiaoManOperation operation;

    /**
     * Synchronized, so concurrent first calls still build only one instance; every later call
     * returns that same instance.
     */
    public static synchronized XiaoManOperation getOperation(Context context) {
        if (operation == null) {
            operation = new XiaoManOperation();
        }
        return operation;
    }

    /** The earning SDK runs on Android 5.0 and up. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void reportShow(Context context, String userId, String spotId) {
        BiReport.newInstance().putString("da_user_id", userId).putString("da_spot_id", spotId).apply("da_xiaoman_show");
    }
}

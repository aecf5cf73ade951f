/*
 * Tells whether WeChat is installed by looking up its package.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;
import android.content.pm.PackageManager;

/** WeChat pay needs the WeChat app on the device. */
public class PayHandleUtil {

    public static boolean checkWeChatPayStatus(Context context) {
        try {
            // Only the lookup matters; a missing package throws and gives false.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

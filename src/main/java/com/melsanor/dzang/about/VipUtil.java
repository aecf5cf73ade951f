/*
 * Passes the VIP and ad-free checks straight through from VipStateHelper; a trial alone does not
 * make isVip true.
 */
package com.melsanor.dzang.about;

import android.content.Context;

/** Points at VipStateHelper. */
public class VipUtil {

    public static boolean isVip(Context context) {
        return VipStateHelper.isVip(context);
    }

    public static boolean isAdFree(Context context) {
        return VipStateHelper.isAdFree(context);
    }
}

/*
 * Passes the VIP flag, the ad-free flag and the raw VIP type straight through from VipStateHelper;
 * unlike UserStateUtil, a trial does not make isVipUser true.
 */
package com.melsanor.dzang.about;

import android.content.Context;

/** Points at VipStateHelper. */
public class UserStatus {

    public static boolean isVipUser(Context context) {
        return VipStateHelper.isVip(context);
    }

    public static boolean isAdFreeUser(Context context) {
        return VipStateHelper.isAdFree(context);
    }

    public static int getVipType(Context context) {
        return VipStateHelper.getVipType(context);
    }
}

/*
 * Answers the VIP and ad-free questions by delegating to VipStateHelper, and counts an active
 * trial as VIP.
 */
package com.melsanor.dzang.about;

import android.content.Context;

/** Points at VipStateHelper. */
public class UserStateUtil {

    /** A trial counts as VIP. */
    public static boolean isVipUser(Context context) {
        return VipStateHelper.isVip(context) || VipStateHelper.isInTrial(context);
    }

    public static boolean isAdRemoved(Context context) {
        return VipStateHelper.isAdFree(context);
    }
}

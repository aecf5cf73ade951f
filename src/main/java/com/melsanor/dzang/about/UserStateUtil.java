package com.melsanor.dzang.about;

import android.content.Context;

/** Points at VipStateHelper. */
public class UserStateUtil {

    public static boolean isVipUser(Context context) {
        return VipStateHelper.isVip(context);
    }

    public static boolean isAdRemoved(Context context) {
        return VipStateHelper.isAdFree(context);
    }
}

/*
 * Returns true only when UserPrefs reports a login and the VIP_FLAG integer in the USER_INFO
 * preferences equals 1; a missing flag reads as 0.
 */
package com.melsanor.dzang.about.user;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;
import com.melsanor.dzang.about.UserPrefs;

/** The logged-in account's own VIP flag (UserPrefs.setVipFlag), apart from the VIP type. */
public class AccountVipUtil {

    public static boolean isVip(Context context) {
        UserPrefs prefs = UserPrefs.getInstance();
        return prefs.isLogin(context) && prefs.getInt(
                context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE), UserPrefs.VIP_FLAG, 0) == 1;
    }
}

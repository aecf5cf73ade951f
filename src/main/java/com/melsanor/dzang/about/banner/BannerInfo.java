/*
 * Returns the new-user banner page from CommonData, and decides whether the guide still shows by
 * negating the "nav" flag stored in the "hello" preferences.
 */
package com.melsanor.dzang.about.banner;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;

/** The banner tutorial for new users: its page and whether it is still to be shown. */
public class BannerInfo {

    public static String getBannerUrl(Context context) {
        return CommonData.BANNER_NEW_USER_URL;
    }

    /** True until the guide has been shown (the "nav" mark in "hello"). */
    public static boolean isBannerEnabled(Context context) {
        // A missing flag reads false, so a fresh install shows the guide.
        return !context.getSharedPreferences("hello", Context.MODE_PRIVATE).getBoolean("nav", false);
    }
}

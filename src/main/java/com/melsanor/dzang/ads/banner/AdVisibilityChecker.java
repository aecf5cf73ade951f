/*
 * Blocks ads only for VIP type 5 (ad-free); paid VIP types and trials do not block them here.
 */
package com.melsanor.dzang.ads.banner;

import android.content.Context;

import com.melsanor.dzang.about.VipStateHelper;

/** Points at VipStateHelper: ads are blocked for the ad-free VIP type. */
public class AdVisibilityChecker {

    public static boolean isAdBlocked(Context context) {
        return VipStateHelper.isAdFree(context);
    }
}

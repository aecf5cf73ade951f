/*
 * Passes the paid-VIP check and the trial check straight through from VipStateHelper as two
 * separate answers.
 */
package com.melsanor.dzang.ads;

import android.content.Context;

import com.melsanor.dzang.about.VipStateHelper;

/** Points at VipStateHelper. */
public class AboutUtil {

    public static boolean isVip(Context context) {
        return VipStateHelper.isVip(context);
    }

    public static boolean isTrial(Context context) {
        return VipStateHelper.isInTrial(context);
    }
}

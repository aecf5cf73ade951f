/*
 * Reports VIP rights as on only while the stored trial end time lies in the future; the paid VIP
 * type is not consulted.
 */
package com.melsanor.dzang.about.banner;

import android.content.Context;

import com.melsanor.dzang.about.VipStateHelper;

/** Points at VipStateHelper: VIP rights are on through the trial. */
public class VipHelper {

    public static boolean isVipEnabled(Context context) {
        return VipStateHelper.isInTrial(context);
    }
}

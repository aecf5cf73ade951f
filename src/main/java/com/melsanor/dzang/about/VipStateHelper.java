/*
 * Reads and writes the VIP state in shared preferences: the VIP type goes through UserPrefs in the
 * CommonData.USER_INFO file, and the trial end time and try-use mark go through SpUtil in the
 * "alipay" file. isVip, isAdFree and canContactService are all derived from the one stored type,
 * so a single setVipType call changes all three answers.
 */
package com.melsanor.dzang.about;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;

/**
 * The VIP state: the VIP type (encrypted user field USER_V001), the trial end time and the
 * try-use mark ("alipay" preferences). Types above 1 are paid, except 4 (expired) and 5 (ad-free
 * only). VipUtil, UserStatus, UserStateUtil, VipHelper, AboutUtil, AdVisibilityChecker,
 * TrialStateManager and PayDataHelper.isInTrial point here.
 */
public class VipStateHelper {
    public static final int VIP_TYPE_AD_FREE = 5;

    /**
     * Falls back to 0 when nothing is stored, which isVip and isAdFree both read as neither.
     */
    public static int getVipType(Context context) {
        return UserPrefs.getInstance().getInt(
                context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE), CommonData.USER_VIP, 0);
    }

    public static void setVipType(Context context, int vipType) {
        UserPrefs.getInstance().putInt(
                context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE), CommonData.USER_VIP, vipType);
    }

    public static boolean isVip(Context context) {
        int type = getVipType(context);
        // Example: types 2 and 3 count as VIP; 0 and 1 do not, and neither do the overdue type or
        // 5, which is ad-free only.
        return type > 1 && type != CommonData.VIP_TYPE_OVERDUE && type != VIP_TYPE_AD_FREE;
    }

    public static boolean isAdFree(Context context) {
        return getVipType(context) == VIP_TYPE_AD_FREE;
    }

    /** Customer service is a VIP right. */
    public static boolean canContactService(Context context) {
        return isVip(context);
    }

    /** The trial end time is stored in seconds. */
    public static boolean isInTrial(Context context) {
        // Example: a stored end of 1,700,000,000 s becomes 1,700,000,000,000 ms before the
        // comparison; the default 0 never lies in the future, so it means no trial.
        return SpUtil.getLong(context, "alipay", "trial_endTime", 0L) * 1000 > System.currentTimeMillis();
    }

    public static void setTrialEndTime(Context context, long endTimeSeconds) {
        SpUtil.putLong(context, "alipay", "trial_endTime", endTimeSeconds);
    }

    public static boolean hasTryUse(Context context) {
        return SpUtil.getBoolean(context, "alipay", "has_try_use", false);
    }

    public static void setTryUse(Context context, boolean used) {
        SpUtil.putBoolean(context, "alipay", "has_try_use", used);
    }
}

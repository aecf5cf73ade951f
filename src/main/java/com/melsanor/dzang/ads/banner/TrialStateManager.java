/*
 * Passes the "has_try_use" mark in the "alipay" preferences through VipStateHelper; the mark reads
 * false until set, and setting it does not change the trial end time.
 */
package com.melsanor.dzang.ads.banner;

import android.content.Context;

import com.melsanor.dzang.about.VipStateHelper;

/** Points at VipStateHelper's try-use mark. */
public class TrialStateManager {
    private static final TrialStateManager INSTANCE = new TrialStateManager();

    public static TrialStateManager getInstance() {
        return INSTANCE;
    }

    public boolean hasTryUse(Context context) {
        return VipStateHelper.hasTryUse(context);
    }

    public void setTryUse(Context context, boolean used) {
        VipStateHelper.setTryUse(context, used);
    }
}

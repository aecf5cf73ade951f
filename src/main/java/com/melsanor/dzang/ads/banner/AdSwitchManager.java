/*
 * One shared instance reads the "share_banner" flag from the "adSwitcher" preferences; the share
 * banner stays off until true is stored there.
 */
package com.melsanor.dzang.ads.banner;

import android.content.Context;

/** Ad switches kept in the "adSwitcher" preferences. */
public class AdSwitchManager {
    private static final AdSwitchManager INSTANCE = new AdSwitchManager();

    public static AdSwitchManager getInstance() {
        return INSTANCE;
    }

    public boolean isShareBannerEnabled(Context context) {
        return context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).getBoolean("share_banner", false);
    }
}

/*
 * Reads the "banner_closed" flag from the "adSwitcher" preferences; it stays false until true is
 * stored there.
 */
package com.melsanor.dzang.about.ad;

import android.content.Context;

/** The banner switch kept in the "adSwitcher" preferences. */
public class BannerAdSwitch {
    public static boolean isBannerClosed(Context context) {
        return context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).getBoolean("banner_closed", false);
    }
}

/*
 * Reads the channel's boolean resources through AppContextHolder's context on every call, with
 * nothing cached. setContext must have run before any of these methods, or the read fails on a
 * null context.
 */
package com.melsanor.dzang.about;

import com.melsanor.dzang.R;

/** The channel's switches, shipped in res/values/channel.xml. */
public class ChannelFlags {

    private static boolean flag(int id) {
        // A missing resource id throws Resources.NotFoundException.
        return AppContextHolder.getContext().getResources().getBoolean(id);
    }

    public static boolean isAdEnabled() {
        return flag(R.bool.ch_ad_enabled);
    }

    /** Splash ads only. */
    public static boolean isSplashEnabled() {
        return flag(R.bool.ch_splash_only);
    }

    public static boolean isRegionA() {
        return flag(R.bool.ch_region_a);
    }

    public static boolean isRegionB() {
        return flag(R.bool.ch_region_b);
    }

    public static boolean isRegionC() {
        return flag(R.bool.ch_region_c);
    }

    public static boolean isRegionD() {
        return flag(R.bool.ch_region_d);
    }

    public static boolean isSpecialChannel() {
        return flag(R.bool.ch_special);
    }

    public static boolean isCrumbUseV1Strategy() {
        return flag(R.bool.ch_crumb_v1_strategy);
    }
}

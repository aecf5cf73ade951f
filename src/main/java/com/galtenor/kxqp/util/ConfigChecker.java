/*
 * Reads the build's enable switch from a boolean resource and combines it with the channel's ad
 * switch.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import com.melsanor.dzang.R;
import com.melsanor.dzang.about.ChannelFlags;

/** Whether this build runs its full setup (jars, receivers, BI) and whether it shows ads. */
public class ConfigChecker {

    public static boolean isEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.config_enabled);
    }

    public static boolean isAdEnabled(Context context) {
        // Short-circuits, so the channel flag is only read when the build switch is on.
        return isEnabled(context) && ChannelFlags.isAdEnabled();
    }
}

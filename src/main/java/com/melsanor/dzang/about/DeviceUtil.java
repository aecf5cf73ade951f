/*
 * Reads edition and device facts from app resources, the "appsConfig" preferences and the screen
 * configuration. Each method is a stateless static read, so they can be called in any order.
 */
package com.melsanor.dzang.about;

import android.content.Context;
import android.content.res.Configuration;

import com.melsanor.dzang.R;

/** Edition and device facts used for the BI profile. */
public class DeviceUtil {

    /** Whether this build is the international edition (shipped in res/values/channel.xml). */
    public static boolean isInternational(Context context) {
        return context.getResources().getBoolean(R.bool.international);
    }

    /** The server's multi-open flag ("multi_flag" in "appsConfig"), or the default when not set. */
    public static boolean checkFlag(Context context, boolean defValue) {
        return context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).getBoolean("multi_flag", defValue);
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout. The size constants rise from small to
        // xlarge, so large and xlarge screens count as tablets and a normal phone layout does not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

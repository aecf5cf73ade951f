package com.melsanor.dzang.about;

import android.content.Context;
import android.content.res.Configuration;

/** Device facts used for the BI profile. */
public class DeviceUtil {

    /** True when the device's region is outside mainland China. */
    public static boolean isInternational(Context context) {
        return !"CN".equalsIgnoreCase(context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    /** The server's multi-open flag ("multi_flag" in "appsConfig"), or the default when not set. */
    public static boolean checkFlag(Context context, boolean defValue) {
        return context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).getBoolean("multi_flag", defValue);
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

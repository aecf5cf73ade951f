/*
 * Converts screen measures using the display metrics, read fresh on every call.
 */
package com.melsanor.dzang.about;

import android.content.Context;

/** Screen size and dp conversion. */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at density
     * 1.5 is 4.5, becomes 5.0 and casts to 5 rather than 4.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

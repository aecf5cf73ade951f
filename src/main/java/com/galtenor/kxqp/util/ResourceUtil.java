/*
 * Thin wrappers over the context's Resources; an unknown id throws Resources.NotFoundException
 * instead of returning a default.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

/** Reads string and colour resources. */
public class ResourceUtil {
    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }
}

/*
 * Resolves a view id from its resource name in the app's own package at run time.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

/** Looks view ids up by name; 0 when the app has no such id. */
public class ResourceIdUtil {
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}

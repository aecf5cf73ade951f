/*
 * Resolves a drawable id from its name inside the app's own package with Resources.getIdentifier,
 * which gives 0 when no such drawable exists.
 */
package com.melsanor.dzang.about.resources;

import android.content.Context;

/** Looks resources up by name; 0 when there is none. */
public class ResourceIds {
    public static int getIdOfDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}

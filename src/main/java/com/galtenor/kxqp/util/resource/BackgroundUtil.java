/*
 * Replaces a view's background with the given drawable; a null view is ignored and a null drawable
 * clears the background.
 */
package com.galtenor.kxqp.util.resource;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Sets a view's background (the name argument is not used). */
public class BackgroundUtil {

    public static void setBackground(View view, Drawable drawable, String tag) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}

/*
 * Shows short or long toasts from text or string resources; the int variants resolve the resource
 * and end in show(Context, CharSequence).
 */
package com.melsanor.dzang.about;

import android.content.Context;
import android.widget.Toast;

/** Toasts: show(context, text or resId); showRes, showTip and showToast are the same. */
public class ToastUtil {
    /**
     * Toast.makeText needs a thread with a Looper, so callers normally call these methods from the
     * main thread.
     */
    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showTip(Context context, int resId) {
        show(context, resId);
    }

    /**
     * The only variant that picks the duration: true shows a long toast and false a short one.
     */
    public static void showToast(Context context, int resId, boolean longTime) {
        Toast.makeText(context, context.getString(resId), longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}

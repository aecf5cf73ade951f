/*
 * Static helpers sharing two fields, a click timestamp for throttling and a foreground flag. They
 * also read installed version codes, open a join-group page through a custom scheme, and relaunch
 * the app's launch activity with extras.
 */
package com.melsanor.dzang;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import java.io.Serializable;
import java.util.Map;

/** Small app-wide helpers: installed versions, click throttling, QQ group, main screen, foreground flag. */
public class GameUtil {

    private static boolean foreground;
    private static long lastClickTime;

    /** The version code of an installed package, -1 when it is not installed. */
    public static int getAppVersionCode(Context context, String packageName) {
        try {
            // getLongVersionCode needs API 28; the cast keeps only the low 32 bits.
            return (int) context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** True when the previous click was less than intervalMs ago. */
    public static boolean isFastClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        // E.g. an interval of 500 ms, last click at 10,000 and now at 10,300: 300 < 500, so the
        // click is fast.
        boolean fast = now - lastClickTime < intervalMs;
        // Every call records its time, fast or not, so a steady run of rapid clicks stays
        // throttled.
        lastClickTime = now;
        return fast;
    }

    /** Opens QQ's join-group page for the group key; false when QQ is not installed. */
    public static boolean joinQqGroup(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
                + "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // NEW_TASK lets a non-activity context start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens the app's main screen with the params as extras. */
    public static void openWithParams(Activity activity, Map<String, Object> params) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) return;
        Bundle extras = new Bundle();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Each value must be Serializable, or the cast throws ClassCastException.
            extras.putSerializable(e.getKey(), (Serializable) e.getValue());
        }
        activity.startActivity(intent.putExtras(extras));
    }

    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }
}

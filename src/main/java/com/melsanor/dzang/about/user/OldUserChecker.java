/*
 * Compares the time since AppContextHolder's first-start time with an hour count read from the
 * "adSwitcher" preferences, either the general "new_user_hours" value or a per-ad-type override.
 * One shared instance serves all callers, and it keeps no state of its own between calls.
 */
package com.melsanor.dzang.about.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsanor.dzang.about.AppContextHolder;

/**
 * Tells whether the user is past the new-user window (hours since the first start, from the ad settings)
 * during which ads are held back.
 */
public class OldUserChecker {
    private static final OldUserChecker INSTANCE = new OldUserChecker();

    public static OldUserChecker getInstance() {
        return INSTANCE;
    }

    /** Past the general window "new_user_hours" (0 when unset: no window). */
    public boolean isOldUser(Context context) {
        return isPast(context, prefs(context).getInt("new_user_hours", 0));
    }

    /** Past the window of one ad type ("new_user_hours_" + type), else the general one. */
    public boolean isOldUserForType(Context context, int adTypeCode) {
        SharedPreferences sp = prefs(context);
        // The per-type key falls back to the general value, which in turn falls back to 0.
        return isPast(context, sp.getInt("new_user_hours_" + adTypeCode, sp.getInt("new_user_hours", 0)));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
    }

    private static boolean isPast(Context context, int hours) {
        // Hours are converted to milliseconds as a long, so large counts do not overflow int; e.g.
        // 24 hours gives 86,400,000 ms, and with 0 the check passes once the first start is not in
        // the future.
        return System.currentTimeMillis() - AppContextHolder.getFirstStartTime(context) >= hours * 3600_000L;
    }
}

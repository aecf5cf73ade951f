/*
 * Forwards login checks and string reads to UserPrefs without adding logic.
 */
package com.melsanor.dzang.about;

import android.content.Context;
import android.content.SharedPreferences;

/** Points at UserPrefs (the login is the stored user id). */
public class SpAesUtil {
    private static final SpAesUtil INSTANCE = new SpAesUtil();

    public static SpAesUtil getInstance() {
        return INSTANCE;
    }

    /**
     * True when a stored user id decrypts to non-empty text; false when it is missing or
     * unreadable.
     */
    public boolean isLicenseExist(Context context) {
        return UserPrefs.getInstance().isLogin(context);
    }

    public String getLoginName(Context context) {
        return UserPrefs.getInstance().getUserId(context);
    }

    public String getString(SharedPreferences prefs, String key) {
        return UserPrefs.getInstance().getString(prefs, key);
    }
}

/*
 * Stores user fields as AES-encrypted strings: getString decrypts, putInt encrypts the decimal
 * text, and getInt parses what getString returns. The login checks and setVipFlag build on these
 * methods, while setVipType only forwards to VipStateHelper.
 */
package com.melsanor.dzang.about;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;
import com.melsanor.dzang.util.enc.AES;

/**
 * Login and the user fields of the "USERINFO" preferences, each stored AES-encrypted
 * (AES.encrypt of the text). A stored user id is the login; SpAesUtil points here.
 */
public class UserPrefs {
    /** The account's own VIP flag (read by user.AccountVipUtil). */
    public static final String VIP_FLAG = "USER_VIP_FLAG";
    private static final UserPrefs INSTANCE = new UserPrefs();

    public static UserPrefs getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE);
    }

    /** The decrypted value, or "" when absent or unreadable. */
    public String getString(SharedPreferences prefs, String key) {
        // A missing or empty value returns "" without decrypting, and a value that fails to
        // decrypt also gives "", so callers never get null.
        String value = prefs.getString(key, "");
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String plain = AES.decrypt(value, CommonData.AESKey, "utf-8");
        return plain == null ? "" : plain;
    }

    public void putInt(SharedPreferences prefs, String key, int value) {
        // Ints are stored as encrypted strings, so they must be read back with getInt here;
        // SharedPreferences.getInt on such a key throws ClassCastException.
        prefs.edit().putString(key, AES.encrypt(String.valueOf(value))).apply();
    }

    public int getInt(SharedPreferences prefs, String key, int def) {
        try {
            // The "" from a missing key fails to parse and yields def; stored text "7" returns 7.
            return Integer.parseInt(getString(prefs, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean isLogin(Context context) {
        // An id that is stored but cannot be decrypted reads as "", so it counts as logged out.
        return !TextUtils.isEmpty(getUserId(context));
    }

    public String getUserId(Context context) {
        return getString(prefs(context), CommonData.USER_ID);
    }

    public void setVipFlag(Context context, boolean vip) {
        // true is stored as encrypted "1" and false as encrypted "0".
        putInt(prefs(context), VIP_FLAG, vip ? 1 : 0);
    }

    public void setVipType(Context context, int vipType) {
        VipStateHelper.setVipType(context, vipType);
    }
}

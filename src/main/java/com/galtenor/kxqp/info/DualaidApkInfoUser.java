/*
 * Static getters for the apk's identity. Channel ids come from integer resources, and the version
 * code and name from the package manager. The first version comes from the start preferences, and
 * the OAID and UUID from the "device_ids" preferences. setOAID must run before getOAID returns
 * anything but "", and pullUUIdFromServer stores the UUID in the background once the server
 * answers.
 */
package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.melsanor.dzang.R;
import com.melsanor.dzang.about.AppContextHolder;
import com.melsanor.dzang.about.RequestParamsBuilder;

import org.json.JSONObject;

/** The apk's channel ids (shipped in res/values/channel.xml), versions, OAID and server UUID. */
public class DualaidApkInfoUser {

    private static final String TAG = "DualaidApkInfoUser";
    /**
     * Cached in memory by setOAID, shared by all callers, and empty until then.
     */
    private static String oaid = "";

    public static int getMainChId(Context context) {
        return context.getResources().getInteger(R.integer.main_ch_id);
    }

    public static int getSubChId(Context context) {
        return context.getResources().getInteger(R.integer.sub_ch_id);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception becomes an unchecked one, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static int getApkVersion(Context context) {
        // The long code is cast to int, which keeps only its low 32 bits.
        return (int) packageInfo(context).getLongVersionCode();
    }

    public static String getApkVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    /**
     * Same value as getApkVersion.
     */
    public static int getCurrentApkVersion(Context context) {
        return getApkVersion(context);
    }

    /** The version recorded at first start (AppContextHolder.initReport), 0 when none. */
    public static int getFirstApkVersion(Context context) {
        return AppContextHolder.startPrefs(context).getInt("first_version", 0);
    }

    private static SharedPreferences idPrefs(Context context) {
        return context.getSharedPreferences("device_ids", Context.MODE_PRIVATE);
    }

    /** Loads the OAID the device-id SDK stored last; that SDK is not on this machine, so it may be "". */
    public static void setOAID(Context context) {
        oaid = idPrefs(context).getString("oaid", "");
    }

    /**
     * The context is not used; the value comes from the last setOAID call.
     */
    public static String getOAID(Context context) {
        return oaid;
    }

    /** Once per install, asks the server (DA_GEN_USER_URL) for the device's UUID and stores it. */
    public static void pullUUIdFromServer(Context context) {
        SharedPreferences prefs = idPrefs(context);
        // Returns at once when a uuid is stored. Only a non-empty uuid is ever stored, so a failed
        // or empty answer leads to another request on the next call.
        if (prefs.contains("uuid")) return;
        // Read on the calling thread, before the background task starts.
        String androidId = NetworkInfoUtil.getAndroidId(context);
        ThreadUtil.postBackground(() -> {
            try {
                // The android id is sent in the encrypted request body that RequestParamsBuilder
                // builds.
                String body = RequestParamsBuilder.getInstance().buildEncrypted(context,
                        new JSONObject().put("androidid", androidId));
                String answer = OkNetUtil.getInstance().post(CommonData.DA_GEN_USER_URL, body);
                // A null answer, or one without "uuid", gives "", which is logged and not stored.
                // Bad JSON is caught below.
                String uuid = answer == null ? "" : new JSONObject(answer).optString("uuid");
                if (uuid.isEmpty()) {
                    Log.w(TAG, "pullUUIdFromServer: no uuid in " + answer);
                } else {
                    prefs.edit().putString("uuid", uuid).apply();
                    Log.d(TAG, "pullUUIdFromServer: uuid = " + uuid);
                }
            } catch (Exception e) {
                Log.w(TAG, "pullUUIdFromServer: " + e);
            }
        });
    }
}

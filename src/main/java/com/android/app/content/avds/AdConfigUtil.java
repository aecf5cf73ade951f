/*
 * Reads and writes the "adConfig" shared preferences: daily launch counts, a login flag, the list
 * of supported ad platforms, shake settings and per-type, per-position black lists. Every read
 * goes through prefs and json, so a missing or malformed value becomes an empty object and reads
 * back as defaults instead of throwing. initSupportAdPlat asks InitFactory for each enabled
 * dynamic jar. As a side effect this makes each platform's factory and caches it in AdManager,
 * then stores the resulting list for getSupportPlat. getShakeBeanMap builds a map that the two
 * schedule methods look up by "splash_" or "insert_" plus a position key, and putShake writes the
 * matching sensitivity into the ad's action map.
 */
package com.android.app.content.avds;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.android.app.content.avds.socket.AdPositionMapper;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Ad settings kept in the "adConfig" preferences, and the device facts the ad request sends. */
public class AdConfigUtil {

    /** API platforms whose price is bid per request (price -1 in the config, the bid in the creative). */
    private static final List<Integer> BIDDING_PLATS = Arrays.asList(1030);

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("adConfig", Context.MODE_PRIVATE);
    }

    /**
     * Any parse failure yields an empty object, so callers can use opt* getters and get defaults
     * instead of handling exceptions.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** App launches of today and the two days before, from "app_launch_days" ({"yyyyMMdd": count}). */
    public static int getLast3DaysAppLaunchCount(Context context) {
        // A missing key reads as "{}", so every day then counts 0.
        JSONObject days = json(prefs(context).getString("app_launch_days", "{}"));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        int count = 0;
        for (int i = 0; i < 3; i++) {
            // i steps back whole days from now in the device's time zone: 0 is today, 1 yesterday,
            // 2 the day before, and optInt counts an absent day as 0. For example, stored counts
            // 3, absent and 2 give 5.
            count += days.optInt(format.format(new Date(System.currentTimeMillis() - i * DateUtils.DAY_IN_MILLIS)));
        }
        return count;
    }

    public static boolean checkWxHasLoginSuccess(Context context) {
        return prefs(context).getBoolean("wx_login_success", false);
    }

    /**
     * Stores the ad SDK platforms this device can load (an enabled jar whose factory is found), each as
     * {"AdPlat": id, "splash": 1, "insert": 1, "banner": 1}.
     */
    public static void initSupportAdPlat(Context context) {
        JSONArray plats = new JSONArray();
        // Each entry is {jar name, enabled flag, platform id, factory class}; parseInt throws
        // NumberFormatException on a non-numeric id, and nothing here catches it.
        for (String[] jar : InitFactory.DYNAMIC_JARS) {
            int plat = Integer.parseInt(jar[2]);
            // The enabled flag is checked first, so a disabled jar is never loaded; initAdFactory
            // also caches the factory it finds in AdManager.
            if (Boolean.parseBoolean(jar[1]) && InitFactory.initAdFactory(context, plat) != null) {
                try {
                    // Every platform that loads is declared for all three ad types at once.
                    plats.put(new JSONObject().put("AdPlat", plat).put("splash", 1).put("insert", 1).put("banner", 1));
                } catch (Exception e) {
                    // keys are not null
                }
            }
        }
        // Replaces the earlier list; when no jar loads, the stored value is "[]".
        prefs(context).edit().putString("support_ad_plat", plats.toString()).apply();
    }

    public static String getSupportPlat(Context context) {
        // Returns "" until initSupportAdPlat has run, which differs from the "[]" stored when no
        // platform loaded.
        return prefs(context).getString("support_ad_plat", "");
    }

    public static List<Integer> getSupportBiddingPlat() {
        // Returns the shared fixed-size list: add and remove throw, and set would change it for
        // every caller.
        return BIDDING_PLATS;
    }

    /** Shake-to-open settings by ad position, from "shake_config" ({"splash_main": {"sensitivity": 12, "plats": [1030]}}). */
    public static Map<String, JSONObject> getShakeBeanMap(Context context) {
        Map<String, JSONObject> map = new HashMap<>();
        JSONObject all = json(prefs(context).getString("shake_config", "{}"));
        for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Values that are not objects are skipped, so a lookup for that position returns null
            // and putShake then does nothing.
            if (all.optJSONObject(key) != null) map.put(key, all.optJSONObject(key));
        }
        return map;
    }

    public static void scheduleSplashAdMapWithShakeBean(ParallelAdBean bean, String adPosition,
                                                        Map<String, JSONObject> shakeBeanMap, Map<String, Object> adMap) {
        // adPosition is already a server key such as "main", which gives "splash_main".
        putShake(bean, shakeBeanMap.get("splash_" + adPosition), adMap);
    }

    public static void scheduleInsertAdMapWithShakeBean(ParallelAdBean bean, int insertPosition,
                                                        Map<String, JSONObject> shakeBeanMap, Map<String, Object> adMap) {
        // The numeric code is first mapped to a key, for example 2 to "app" and so "insert_app";
        // unknown codes become "other".
        putShake(bean, shakeBeanMap.get("insert_" + AdPositionMapper.getAdPosition(insertPosition)), adMap);
    }

    /** Puts the shake sensitivity into the ad's map when the position's setting covers the ad's platform. */
    private static void putShake(ParallelAdBean bean, JSONObject shake, Map<String, Object> adMap) {
        if (shake == null) return;
        JSONArray plats = shake.optJSONArray("plats");
        // With no "plats" array the setting covers every platform. Otherwise the ad's platform
        // must be listed: plats [1030] and platform 7 leave covered false, and nothing is put.
        boolean covered = plats == null;
        for (int i = 0; plats != null && i < plats.length(); i++) covered |= plats.optInt(i) == bean.getAdPlat();
        // A setting without "sensitivity" puts 0.
        if (covered) adMap.put("shake_sensitivity", shake.optInt("sensitivity"));
    }

    /** Whether pkg is on the black list of the ad type at the position ("black_list_TYPE_POSITION", a JSON array). */
    public static boolean inBlackList(Context context, String pkg, int position, int adType) {
        // For example, adType 2 at position 1 reads key "black_list_2_1".
        String list = prefs(context).getString("black_list_" + adType + "_" + position, "[]");
        try {
            JSONArray pkgs = new JSONArray(list);
            // Matching is exact. A malformed list, or a null pkg, lands in the catch and answers
            // false.
            for (int i = 0; i < pkgs.length(); i++) if (pkg.equals(pkgs.optString(i))) return true;
        } catch (Exception e) {
            // no list
        }
        return false;
    }
}

/*
 * Collects one pull's new session and its SDK ad configs in memory; commit then writes both to
 * "ad_socket_cache" under keys built from the ad type and position. The ads array is never reset,
 * so a commit writes every config saved since this instance was made. The getters read back what
 * commit stored and answer null when nothing is stored or it does not parse.
 */
package com.android.app.content.avds.socket;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The last complete SDK config per ad type and position: the session and the SDK ads of a pull,
 * kept when the server says ad_sdk_done, served when the server cannot be reached.
 */
public class CacheConfigStore {

    private final SharedPreferences prefs;
    private JSONObject newSession;
    private final JSONArray ads = new JSONArray();

    public CacheConfigStore(Context context) {
        prefs = context.getSharedPreferences("ad_socket_cache", Context.MODE_PRIVATE);
    }

    public void saveNewSession(JSONObject session) {
        newSession = session;
    }

    public void saveAdConfig(JSONObject ad) {
        ads.put(ad);
    }

    public void commit(String adType, String adPosition) {
        // Without a saved session nothing is written, and earlier stored values stay.
        if (newSession == null) return;
        // For example, type "splash" at position "main" writes "session_splash_main" and
        // "ads_splash_main" together.
        prefs.edit().putString("session_" + adType + "_" + adPosition, newSession.toString())
                .putString("ads_" + adType + "_" + adPosition, ads.toString()).apply();
    }

    public boolean hasSdkCacheConfig(String adType, String adPosition) {
        // Only the ads key is checked; commit always writes both keys together.
        return prefs.contains("ads_" + adType + "_" + adPosition);
    }

    public JSONObject getNewSessionCache(String adType, String adPosition) {
        try {
            // A missing key reads as "", which fails to parse and so returns null.
            return new JSONObject(prefs.getString("session_" + adType + "_" + adPosition, ""));
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray getAdArrayCache(String adType, String adPosition) {
        try {
            return new JSONArray(prefs.getString("ads_" + adType + "_" + adPosition, ""));
        } catch (Exception e) {
            return null;
        }
    }
}

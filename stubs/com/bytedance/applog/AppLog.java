// Stand-in for the analytics library AppLog (com.bytedance.applog, not served by any registry):
// records what the app gives it (events with their params, profile and header fields, the unique
// id) instead of uploading it, and makes its device, install and session ids at init.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppLog {
    private static final Map<String, Object> header = new HashMap<>();
    private static final JSONObject profile = new JSONObject();
    private static final List<JSONObject> events = new ArrayList<>();
    private static boolean encryptAndCompress;
    private static String did;
    private static String iid;
    private static String ssid;

    private AppLog() {
    }

    /**
     * Nothing reads this flag; the real library encrypts and compresses uploads with it, and this
     * stub uploads nothing.
     */
    public static synchronized void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        init(context, initConfig, null);
    }

    public static synchronized void init(Context context, InitConfig initConfig, Activity activity) {
        // Random local UUIDs on every init, while the real library gets its device and install ids
        // by registering with its server.
        did = UUID.randomUUID().toString();
        iid = UUID.randomUUID().toString();
        ssid = UUID.randomUUID().toString();
        // Only aid and channel are read; the real library also applies the config's logger,
        // encryptor, URI config and switches.
        header.put("aid", initConfig.aid);
        header.put("channel", initConfig.channel);
        header.put("device_id", did);
        header.put("install_id", iid);
    }

    public static synchronized String getDid() { return did; }

    public static synchronized String getIid() { return iid; }

    public static synchronized String getSsid() { return ssid; }

    /** Custom header fields are merged into the header every event carries. */
    public static synchronized void setHeaderInfo(HashMap<String, Object> custom) {
        header.putAll(custom);
    }

    public static synchronized Map<String, Object> getHeaderInfo() {
        return new HashMap<>(header);
    }

    /** Profile fields are merged: a key sent again replaces the old value. */
    public static synchronized void profileSet(JSONObject fields) {
        try {
            for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
                String key = it.next();
                profile.put(key, fields.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized JSONObject getProfile() {
        return copy(profile);
    }

    /** A null id clears the unique id. */
    public static synchronized void setUserUniqueID(String id) {
        header.put("user_unique_id", id);
    }

    public static void onEventV3(String event) {
        onEventV3(event, null);
    }

    /** Records the event with a copy of its params, so later changes to them are not seen. */
    public static synchronized void onEventV3(String event, JSONObject params) {
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            record.put("params", params == null ? new JSONObject() : copy(params));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        events.add(record);
    }

    /** Each recorded event as {"event": name, "params": {...}}, oldest first. */
    public static synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

/*
 * Builds the JSON parameters sent with backend requests; buildEncrypted merges request-specific
 * fields into them and AES-encrypts the result. build reads the user id through UserPrefs, so a
 * missing login gives an empty "uid" rather than a failure.
 */
package com.melsanor.dzang.about;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.melsanor.dzang.util.enc.AES;

import org.json.JSONObject;

/** The JSON parameters every backend request carries (user, app version, channel); "" on failure. */
public class RequestParamsBuilder {
    private static final RequestParamsBuilder INSTANCE = new RequestParamsBuilder();

    public static RequestParamsBuilder getInstance() {
        return INSTANCE;
    }

    public String build(SharedPreferences prefs, Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", UserPrefs.getInstance().getString(prefs, CommonData.USER_ID));
            json.put("pkg", context.getPackageName());
            // versionCode is the installed app's own. A failed lookup falls into the catch and
            // makes build return "".
            json.put("ver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            json.put("mch", DualaidApkInfoUser.getMainChId(context));
            json.put("ch", DualaidApkInfoUser.getSubChId(context));
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The parameters of the user's "USERINFO" with the extra ones, AES-encrypted as the backend takes them. */
    public String buildEncrypted(Context context, JSONObject extra) {
        // When build has failed it returns "", which JSONObject cannot parse, so this method then
        // returns null; a null extra also ends in null.
        try {
            JSONObject json = new JSONObject(build(context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE), context));
            for (java.util.Iterator<String> it = extra.keys(); it.hasNext(); ) {
                String key = it.next();
                // JSONObject.put replaces an existing key, so an extra field such as "ver"
                // overrides the base value of the same name.
                json.put(key, extra.get(key));
            }
            return AES.encrypt(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Fetches the ad settings by posting an encrypted, empty JSON body and passes a parsed response to
 * storeAdSettings. A malformed response is routed into onFailed, so it is handled like a network
 * error: both only log a warning. init does nothing but log. The one piece of shared state,
 * settingsRequestedBy, keeps a repeated start for the same application from sending a second
 * request.
 */
package com.melsanor.dzang.parallelad.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.melsanor.dzang.about.RequestParamsBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Process-level steps of the parallel ad loading. start loads the ad settings (SDKSWITCHINFO_URL) once per
 * application into the "adSwitcher" preferences, and "banner_interval" as JSON text into "adConfig".
 */
public class ParallelAdLoader {

    private static final String TAG = "ParallelAdLoader";
    /** The application whose start requested the settings; the main process calls start twice. */
    private static Context settingsRequestedBy;

    public void init(Context context) {
        Log.d(TAG, "init: " + context);
    }

    public void start(Context context) {
        Log.d(TAG, "start: " + context);
        // The check compares by identity on the application context. A second start from any
        // context of the same application returns at once, while a different application object
        // sends a new request.
        if (settingsRequestedBy == context.getApplicationContext()) return;
        settingsRequestedBy = context.getApplicationContext();
        OkNetUtil.getInstance().post(CommonData.SDKSWITCHINFO_URL,
                RequestParamsBuilder.getInstance().buildEncrypted(context, new JSONObject()), new OkNetUtil.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            storeAdSettings(context, new JSONObject(result));
                        } catch (JSONException e) {
                            onFailed(e.toString());
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.w(TAG, "ad settings: " + msg);
                    }
                });
    }

    private static void storeAdSettings(Context context, JSONObject settings) throws JSONException {
        // Boolean and int values are collected in one editor and written together by the apply
        // after the loop.
        SharedPreferences.Editor switcher = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).edit();
        for (Iterator<String> it = settings.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = settings.get(key);
            if ("banner_interval".equals(key)) {
                // banner_interval is applied on its own at once, so it is kept even if a later key
                // makes the loop throw.
                context.getSharedPreferences("adConfig", Context.MODE_PRIVATE).edit().putString(key, value.toString()).apply();
            } else if (value instanceof Boolean) {
                switcher.putBoolean(key, (Boolean) value);
            } else {
                // Every value that is not a boolean goes through getInt, which converts numeric
                // strings and truncates doubles. For example, {"a":true,"b":"3"} stores a=true and
                // b=3. A value that cannot be converted throws JSONException, which leaves the
                // loop before switcher.apply, so none of this response's adSwitcher entries are
                // saved.
                switcher.putInt(key, settings.getInt(key));
            }
        }
        switcher.apply();
        Log.d(TAG, "ad settings: " + settings);
    }
}

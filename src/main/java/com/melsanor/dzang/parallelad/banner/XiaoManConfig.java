/*
 * Fetches the earning config with an encrypted, empty request. It stores the switch flag in
 * preferences and keeps the spot id in a static field. It then forwards the raw response, or the
 * failure message, to whatever loadCallback is set when the reply arrives. Set loadCallback before
 * the response comes back to learn when spotId is ready.
 */
package com.melsanor.dzang.parallelad.banner;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.melsanor.dzang.about.RequestParamsBuilder;
import com.melsanor.dzang.about.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** The earning SDK's spot id and the callback waiting for it to be loaded. */
public class XiaoManConfig {
    /**
     * Null until a response containing spot_id parses. A later load that fails leaves the last
     * value in place.
     */
    public static String spotId;
    public static OkNetUtil.Callback loadCallback;

    /** Loads the earning config (FLS_CONFIG_URL): the switch into app_info/fls_sdk_switch, and the spot id. */
    public static void load(Context context) {
        OkNetUtil.getInstance().post(CommonData.FLS_CONFIG_URL,
                RequestParamsBuilder.getInstance().buildEncrypted(context, new JSONObject()), new OkNetUtil.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject config = new JSONObject(result);
                            SpUtil.putBoolean(context, "app_info", "fls_sdk_switch", config.getBoolean("fls_sdk_switch"));
                            spotId = config.getString("spot_id");
                        } catch (JSONException e) {
                            // When spot_id is missing, the switch has already been saved. The
                            // callback then gets onFailed, and the return skips onSuccess.
                            onFailed(e.toString());
                            return;
                        }
                        if (loadCallback != null) loadCallback.onSuccess(result);
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.w("XiaoManConfig", "load: " + msg);
                        if (loadCallback != null) loadCallback.onFailed(msg);
                    }
                });
    }
}

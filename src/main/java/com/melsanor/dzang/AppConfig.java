/*
 * Fetches backend settings with encrypted request parameters and blocking posts, caching the
 * results in shared preferences. requestVipPrice stores the decrypted price list in
 * PayDataHelper's file, and updateCustomerServiceInfo stores the service switch, page and next
 * update time. Both wait on the network through OkNetUtil's blocking post, so they must be called
 * off the main thread.
 */
package com.melsanor.dzang;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.melsanor.dzang.about.AppContextHolder;
import com.melsanor.dzang.about.RequestParamsBuilder;
import com.melsanor.dzang.about.SpUtil;
import com.melsanor.dzang.about.UserPrefs;
import com.melsanor.dzang.ads.banner.PayDataHelper;

import org.json.JSONObject;

/** Backend configuration: the VIP price list and the customer service info; the user id. */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** The app context is AppContextHolder's; nothing to keep here. */
    public void init(Context context) {
    }

    public String getUserId() {
        return UserPrefs.getInstance().getUserId(AppContextHolder.getContext());
    }

    private String params(JSONObject extra) {
        // Every request body is the encrypted parameter set built from the app context plus the
        // given extra fields.
        return RequestParamsBuilder.getInstance().buildEncrypted(AppContextHolder.getContext(), extra);
    }

    /**
     * Asks the backend for the VIP price list of the type (blocking); caches the decrypted list and
     * returns the encrypted answer, or null.
     */
    public String requestVipPrice(int type) {
        try {
            String result = OkNetUtil.getInstance().post(CommonData.VIP_TEST_PRICE_URL,
                    params(new JSONObject().put("type", type)));
            if (!TextUtils.isEmpty(result)) {
                // The cached copy is the decrypted text, while the caller still gets the encrypted
                // answer.
                String data = PayDataHelper.decrypt(result, CommonData.AESKey, "utf-8");
                // When decryption gives null, the previously cached list stays.
                if (data != null) {
                    SpUtil.putString(AppContextHolder.getContext(), PayDataHelper.FILE, PayDataHelper.KEY_VIP_PRICE, data);
                }
            }
            return result;
        } catch (Exception e) {
            // Covers JSON errors and any failure of the post, decryption or storage; the caller
            // then sees null even if an answer had arrived.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the backend for the customer service switch and page (blocking) and stores them with the
     * time of the next update.
     */
    public void updateCustomerServiceInfo() {
        try {
            String result = OkNetUtil.getInstance().post(CommonData.CUSTOMER_CONSULT, params(new JSONObject()));
            if (TextUtils.isEmpty(result)) {
                return;
            }
            JSONObject json = new JSONObject(result);
            Context ctx = AppContextHolder.getContext();
            // Only a status of exactly 1 turns the service on; a missing status reads as 0 and
            // turns it off.
            SpUtil.putBoolean(ctx, "customer_service_info", "customer_service_switch", json.optInt("status") == 1);
            // A missing url is stored as an empty string.
            SpUtil.putString(ctx, "customer_service_info", "customer_service_url", json.optString("url"));
            // interval is in seconds with a default of 3600; e.g. an interval of 600 stores the
            // current time plus 600,000 ms.
            SpUtil.putLong(ctx, "customer_service_info", "customer_service_update_time",
                    System.currentTimeMillis() + json.optLong("interval", 3600) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

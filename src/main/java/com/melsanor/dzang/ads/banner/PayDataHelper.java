/*
 * Reads the cached, decrypted price list from the "alipay" preferences and turns its "data" array
 * into VipOrder objects with Gson; decryption is left to AES.
 */
package com.melsanor.dzang.ads.banner;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.dzang.about.SpUtil;
import com.melsanor.dzang.about.VipOrder;
import com.melsanor.dzang.about.VipStateHelper;
import com.melsanor.dzang.util.enc.AES;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The VIP price list: {"data": [orders], "paySwitch": [...]}, sent AES-encrypted by the backend
 * and cached decrypted (AppConfig.requestVipPrice stores it).
 */
public class PayDataHelper {
    public static final String FILE = "alipay";
    public static final String KEY_VIP_PRICE = "vip_price";

    public static String getCachedVipPrice(Context context) {
        // The empty default makes parseOrders fail to parse and return null when nothing is
        // cached.
        return SpUtil.getString(context, FILE, KEY_VIP_PRICE, "");
    }

    public static String decrypt(String data, String key, String charset) {
        return AES.decrypt(data, key, charset);
    }

    /** The orders of the list, or null when it is not readable. */
    public static List<VipOrder> parseOrders(String json) {
        try {
            JSONArray data = new JSONObject(json).optJSONArray("data");
            // A list without "data" gives null rather than an empty list, so callers must check
            // for null.
            if (data == null) {
                return null;
            }
            // The anonymous TypeToken keeps the generic List<VipOrder> type, so Gson builds
            // VipOrder elements.
            return new Gson().fromJson(data.toString(), new TypeToken<List<VipOrder>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isInTrial(Context context) {
        return VipStateHelper.isInTrial(context);
    }
}

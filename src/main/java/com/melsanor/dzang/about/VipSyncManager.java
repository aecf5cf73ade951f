/*
 * Posts an encrypted empty JSON request to CommonData.switchDeviceUrl. When the reply carries flag
 * 1, it stores the reply's "vip" number as the VIP type and its "endtime" string as the VIP
 * validity time. syncVipState returns before the reply arrives. A failure or an unreadable reply
 * leaves the stored state as it was.
 */
package com.melsanor.dzang.about;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;

import org.json.JSONObject;

/** Takes the VIP type and validity time from the backend's VIP status into the VIP state. */
public class VipSyncManager {
    private static final VipSyncManager INSTANCE = new VipSyncManager();

    public static VipSyncManager getInstance() {
        return INSTANCE;
    }

    public static void refreshInfo(Context context) {
        INSTANCE.syncVipState(context);
    }

    public void syncVipState(final Context context) {
        OkNetUtil.getInstance().post(CommonData.switchDeviceUrl,
                RequestParamsBuilder.getInstance().buildEncrypted(context, new JSONObject()), new OkNetUtil.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Any other flag, or a missing one (optInt gives 0), leaves the state
                            // unchanged.
                            if (json.optInt("flag") == 1) {
                                // A reply with flag 1 but no "vip" field stores 0, which clears
                                // both VIP and ad-free.
                                VipStateHelper.setVipType(context, json.optInt("vip"));
                                SpUtil.putString(context, "alipay", "vip_validity_time", json.optString("endtime"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                    }
                });
    }
}

/*
 * Requests the free trial from the backend with the standard encrypted parameters and turns the
 * answer into one listener call. A granted trial's end time is written through VipStateHelper
 * before the listener hears of success, so the listener can already read it.
 */
package com.melsanor.dzang.about;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;

import org.json.JSONObject;

/** Asks the backend for the free trial; a granted trial stores its end time (seconds). */
public class FreeTrialManager {
    private static final FreeTrialManager INSTANCE = new FreeTrialManager();

    public static FreeTrialManager getInstance() {
        return INSTANCE;
    }

    /**
     * The request carries only the base parameters, with no extra fields. An answer whose "code"
     * is not 1 or is missing, unparsable text and a network failure all reach onError. A missing
     * "endtime", "payDisabled" or "enable" reads as 0, so a bare {"code":1} stores end time 0 and
     * reports false, false. An exception thrown inside onSuccessWithState is caught here too and
     * leads to onError.
     */
    public void openUpFeature(final Context context, final FeatureAccessCallbacks.FeatureAccessListener listener) {
        OkNetUtil.getInstance().post(CommonData.FREE_TRIAL_URL,
                RequestParamsBuilder.getInstance().buildEncrypted(context, new JSONObject()), new OkNetUtil.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optInt("code") != 1) {
                                listener.onError();
                                return;
                            }
                            VipStateHelper.setTrialEndTime(context, json.optLong("endtime"));
                            listener.onSuccessWithState(json.optInt("payDisabled") == 1, json.optInt("enable") == 1);
                        } catch (Exception e) {
                            listener.onError();
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        listener.onError();
                    }
                });
    }
}

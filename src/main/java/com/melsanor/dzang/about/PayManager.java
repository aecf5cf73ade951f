/*
 * Drives one payment per pay call. pay records state on the caller's thread; a worker thread then
 * makes the blocking order request, runs the pay SDK when it applies and builds the result map,
 * which is posted to the given handler. The singleton keeps one PayCallback, so a later
 * setPayCallback replaces the earlier one, and a result goes to whichever callback is set when the
 * posted task runs.
 */
package com.melsanor.dzang.about;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.melsanor.dzang.ads.banner.PayOrderInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order: the backend creates it, then the pay SDK takes it. Alipay (type 1) answers its
 * result map ("object"); the other types answer "result" 0 paid, 1 cancelled, 2 failed. Type 6 is
 * Alipay too; the WeChat SDK (types 2, 5) is not in this build, so WeChat answers failed. The
 * answer reaches the PayCallback on the handler.
 */
public class PayManager {
    private static final PayManager INSTANCE = new PayManager();
    /**
     * Set to true at the start of every pay call; it is static, so other classes can read it
     * without the instance.
     */
    public static boolean paying;
    private PayCallback payCallback;

    public interface PayCallback {
        void onPayStart();

        void onPayFinish(Map<String, Object> returnDatas);

        void onForecast(int forecastId);
    }

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void pay(final Activity activity, final int payType, final PayOrderInfo order, final Handler handler) {
        paying = true;
        // Only payments started without a login set the flag; a logged-in payment leaves it as it
        // was.
        if (!UserPrefs.getInstance().isLogin(activity)) {
            PayFlags.PayInProgress.set(activity, true);
        }
        ThreadUtil.runOnWorkerThread(() -> {
            final Map<String, Object> returnDatas = new HashMap<>();
            // The pay type is always put, so the callback can tell which key to read, "object" or
            // "result".
            returnDatas.put("type", payType);
            // createOrder and payV2 both block, which is why this whole body runs on the worker
            // thread.
            String orderStr = createOrder(activity, payType, order);
            Map<String, String> alipay = null;
            // The SDK runs only when the backend gave an order and the type is 1 or 6. For types 2
            // and 5, or with no order, alipay stays null.
            if (orderStr != null && (payType == 1 || payType == 6)) {
                alipay = new PayTask(activity).payV2(orderStr, true);
            }
            if (payType == 1) {
                // A type 1 caller always gets a map: without an order or an SDK answer, it holds
                // only resultStatus "4000".
                if (alipay == null) {
                    alipay = new HashMap<>();
                    alipay.put("resultStatus", "4000");
                }
                returnDatas.put("object", alipay);
            } else {
                int result = 2;
                if (alipay != null) {
                    String status = alipay.get("resultStatus");
                    // Traced: type 6 with "9000" gives 0 and with "6001" gives 1. Any other
                    // status, a missing one, or no SDK call gives 2.
                    result = "9000".equals(status) ? 0 : "6001".equals(status) ? 1 : 2;
                }
                returnDatas.put("result", result);
            }
            handler.post(() -> {
                if (payCallback != null) {
                    payCallback.onPayFinish(returnDatas);
                }
            });
        });
    }

    /** The backend's order string for the pay SDK, or null. */
    private static String createOrder(Activity activity, int payType, PayOrderInfo order) {
        // Sends the order fields merged into the base parameters. A "code" other than 1, or any
        // exception (such as a null order, a failed request or unparsable text), gives null. An
        // answer with code 1 but no "orderStr" gives "", because optString defaults to empty.
        try {
            JSONObject extra = new JSONObject().put("id", order.orderId).put("orderType", order.orderType)
                    .put("price", order.payPrice).put("batch", order.batchOrderInfo).put("payType", payType);
            String result = OkNetUtil.getInstance().post(CommonData.URL_FOR_SERVER,
                    RequestParamsBuilder.getInstance().buildEncrypted(activity, extra));
            JSONObject json = new JSONObject(result);
            return json.optInt("code") == 1 ? json.optString("orderStr") : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

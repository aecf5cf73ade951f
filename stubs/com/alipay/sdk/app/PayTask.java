// Stand-in for the Alipay SDK's PayTask (not served by any registry): reads the order string the
// backend made and answers as a user who backs out of paying (resultStatus 6001); a malformed
// order answers 4000. It never answers paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * The Alipay SDK's payV2 opens its payment page; this returns at once, ignoring
     * showPayLoading.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        boolean valid = order.containsKey("out_trade_no") && order.containsKey("total_amount");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", valid ? "6001" : "4000");
        result.put("memo", valid ? "用户中途取消" : "订单参数错误");
        result.put("result", "");
        return result;
    }
}

/*
 * Wraps the result map from the Alipay SDK and parses its "result" JSON once, in the constructor.
 * The trade fields are then read from the nested alipay_trade_app_pay_response object, while
 * status and memo come straight from the map.
 */
package com.melsanor.dzang.ads.banner;

import org.json.JSONObject;

import java.util.Map;

/** The Alipay SDK's answer: resultStatus, result (JSON of alipay_trade_app_pay_response), memo. */
public class AlipayResult {
    private final Map<String, String> map;
    private JSONObject response;

    public AlipayResult(Map<String, String> map) {
        this.map = map;
        try {
            // A missing or unparsable result is swallowed and leaves response null.
            response = new JSONObject(getResult()).optJSONObject("alipay_trade_app_pay_response");
        } catch (Exception ignored) {
        }
    }

    private String field(String key) {
        // With no response object every trade field reads as an empty string rather than null.
        return response == null ? "" : response.optString(key);
    }

    public String getResultStatus() {
        return map.get("resultStatus");
    }

    public String getMemo() {
        return map.get("memo");
    }

    public String getResult() {
        return map.get("result");
    }

    public String getOutTradeNo() {
        return field("out_trade_no");
    }

    public String getUserId() {
        return field("buyer_user_id");
    }

    public String getSeller() {
        return field("seller_id");
    }

    public String getFileId() {
        return field("file_id");
    }
}

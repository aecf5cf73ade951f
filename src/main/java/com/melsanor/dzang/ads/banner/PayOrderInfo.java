/*
 * Holds the order id, pay price and title, which are fixed at construction, plus an order type and
 * batch info set afterwards; toString prints all five.
 */
package com.melsanor.dzang.ads.banner;

/** The order handed to PayManager; the backend takes the pay price, not the list price. */
public class PayOrderInfo {
    public final String orderId, payPrice, title;
    public String orderType, batchOrderInfo;

    /**
     * The price argument is not stored; only payPrice is kept.
     */
    public PayOrderInfo(String orderId, String price, String payPrice, String title) {
        this.orderId = orderId;
        this.payPrice = payPrice;
        this.title = title;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setBatchOrderInfo(String batchOrderInfo) {
        this.batchOrderInfo = batchOrderInfo;
    }

    @Override
    public String toString() {
        return "PayOrderInfo{" + orderId + ", " + payPrice + ", " + title + ", " + orderType + ", " + batchOrderInfo + "}";
    }
}

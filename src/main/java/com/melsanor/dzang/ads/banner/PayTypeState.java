/*
 * Shared mutable statics that read -1 until something assigns a pay type id.
 */
package com.melsanor.dzang.ads.banner;

/** The pay type ids the backend switched on for Alipay and WeChat (-1: off). */
public class PayTypeState {
    public static int aliPayId = -1;
    public static int wechatPayId = -1;
}

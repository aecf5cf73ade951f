/*
 * Holds six app store package names as a public constant array.
 */
package com.melsanor.dzang.config;

/** App store packages whose versions the ad request reports. */
public class MarketConstants {

    public static final String[] MARKET_PACKAGES = {
            "com.huawei.appmarket", "com.xiaomi.market", "com.heytap.market", "com.oppo.market",
            "com.bbk.appstore", "com.tencent.android.qqdownloader"
    };
}

/*
 * Gathers the device and network facts the ad request sends: Wi-Fi MAC, connection type, screen
 * density and an app store's version code. Each lookup falls back to a fixed value ("", "none" or
 * 0) when the system service or data is missing.
 */
package com.android.app.content.avds.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melsanor.dzang.GameUtil;
import com.melsanor.dzang.config.MarketConstants;

/** Device and network facts of the ad request. */
public class DeviceNetInfo {

    public static String getMac(Context context) {
        // WifiManager is taken from the application context, so it holds no reference to an
        // activity.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // Returns an empty string when there is no Wi-Fi service, no connection info or no
        // address.
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, reports "none".
        if (info == null || !info.isConnected()) return "none";
        // Every connected type that is not Wi-Fi, such as Ethernet, reports "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static int getScreenDensity(Context context) {
        // The density in dots per inch, for example 480 on an xxhdpi screen.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** Version code of the first app store of the device, 0 when it has none. */
    public static int getAppStoreVersionCode(Context context) {
        // The order of MARKET_PACKAGES decides which store wins; the first positive version code
        // is returned.
        for (String packageName : MarketConstants.MARKET_PACKAGES) {
            int versionCode = GameUtil.getAppVersionCode(context, packageName);
            if (versionCode > 0) return versionCode;
        }
        return 0;
    }
}

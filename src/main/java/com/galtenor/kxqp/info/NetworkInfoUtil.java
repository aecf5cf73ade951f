/*
 * Stateless helpers that read connectivity, screen metrics, build fields, locale, the Android ID,
 * the user agent, local IP addresses and two app settings. Each value is read straight from the
 * system or resources on every call.
 */
package com.galtenor.kxqp.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.melsanor.dzang.R;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/** Network state and the device facts sent with ad requests. */
public class NetworkInfoUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which counts as unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        // Same test as isNetworkAvailable.
        return isNetworkAvailable(context);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getDensity(Context context) {
        // Scale from dp to pixels; for example, 3.0 means 100 dp take 300 px.
        return metrics(context).density;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static int getOsVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        // Language code only, without a country, such as "en".
        return Locale.getDefault().getLanguage();
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from the settings provider becomes "", so callers always get a string.
        return id == null ? "" : id;
    }

    public static String getUserAgent(Context context) {
        // The WebView's default user agent string.
        return WebSettings.getDefaultUserAgent(context);
    }

    /** The first non-loopback IPv4 address of this device, "" when none. */
    public static String getIp() {
        return localAddress(false);
    }

    /** The first non-loopback IPv6 address of this device, "" when none. */
    public static String getAnIp() {
        return localAddress(true);
    }

    /**
     * Returns the first address, in interface order, that matches the family and is not loopback.
     * Link-local IPv6 addresses qualify, and their text may end in a %scope suffix. Any exception
     * while walking the interfaces gives "".
     */
    private static String localAddress(boolean v6) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet6Address) == v6) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static boolean isEmulator(Context context) {
        // Based only on build fields; the context is not used.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /** The name shown for a user who has not logged in. */
    public static String getDefaultUserName(Context context) {
        return context.getString(R.string.default_user_name);
    }

    /** Whether paying needs a login first: the server's "pay_login" switch in "appsConfig". */
    public static boolean isLoginRequired(Context context) {
        // Defaults to false when the switch was never stored.
        return context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).getBoolean("pay_login", false);
    }
}

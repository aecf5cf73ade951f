/*
 * Sends one "da_ad_jd_awake_click" event per ad click, carrying the ad's platform and id and
 * whether the JD package is on the device.
 */
package com.android.app.content.avds

import android.app.Activity
import android.content.pm.PackageManager
import com.example.bytedancebi.BiReport

/** Reports clicks on ads that may wake the JD app, with whether the JD app is installed. */
object JDAdAwakeStatisticUtil {

    private const val JD_PACKAGE = "com.jingdong.app.mall"

    fun click(activity: Activity, adPlat: Int, adId: String?) {
        val installed = try {
            // Only whether this call throws NameNotFoundException matters; the returned info is
            // not used.
            activity.packageManager.getPackageInfo(JD_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        // Installed is sent as the string "1" or "0".
        BiReport.newInstance()
            .putInt("da_ad_plat", adPlat)
            .putString("da_ad_id", adId)
            .putString("da_jd_installed", if (installed) "1" else "0")
            .apply("da_ad_jd_awake_click")
    }
}
